/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which cannot be had here: it plays an
 * installed WeChat. See README.md.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
