/*
 * Stand-in for the QQ SDK (com.tencent.tauth), which cannot be had here: it plays an installed QQ
 * that checks a share the way QQ does. See README.md.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
