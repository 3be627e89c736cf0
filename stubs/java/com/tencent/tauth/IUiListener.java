/*
 * Stand-in for the QQ SDK (com.tencent.tauth), which cannot be had here: it plays an installed QQ
 * that checks a share the way QQ does. See README.md.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
