/*
 * Stand-in for the SwiftPass pay plug-in, a billing service that cannot be had here: it never
 * pays. See README.md.
 */
package com.swiftpass.pay;

import android.app.Activity;
import android.text.TextUtils;

public class PayPlugin {

    public interface PayCallback {
        void onResult(String result);
    }

    /** Answers on the main thread: "failed" without a token, otherwise "cancel". */
    public static void unifiedAppPay(Activity activity, final String tokenId, final PayCallback callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                callback.onResult(TextUtils.isEmpty(tokenId) ? "failed" : "cancel");
            }
        });
    }
}
