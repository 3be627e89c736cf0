/*
 * Response with only the inherited result flag, code and message.
 */
package com.zaltaro.bean;

public class SJMsg extends BaseResp {
}
