/*
 * Stand-in for XG push (com.tencent.android.tpush), which cannot be had here. See README.md.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
