/*
 * Stand-in for the Heepay pay plug-in (com.heepay.plugin), a billing service that cannot be had
 * here: it never pays. See README.md.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;

import com.heepay.plugin.activity.HeepayPayActivity;

public class HeepayPlugin {
    public static final int REQUEST_CODE = 4128;

    /** params: "token,agent id,bill id,pay type"; the answer reaches activity.onActivityResult. */
    public static void pay(Activity activity, String params) {
        Intent intent = new Intent(activity, HeepayPayActivity.class);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
