/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which cannot be had here: it plays an
 * installed WeChat. See README.md.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
