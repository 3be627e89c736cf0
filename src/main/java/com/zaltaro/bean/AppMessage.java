/*
 * Response that carries only the shared result flag, code and message.
 */
package com.zaltaro.bean;

public class AppMessage extends BaseResp {
}
