/*
 * Stand-in for the Heepay pay plug-in's screen, a billing service that cannot be had here: it
 * never pays. See README.md.
 */
package com.heepay.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.heepay.plugin.api.HeepayPlugin;

public class HeepayPayActivity extends Activity {

    /** respCode "00" for malformed params, "-1" when the person leaves unpaid. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String params = getIntent().getStringExtra("params");
        boolean valid = params != null && params.split(",").length == 4;
        if (valid) {
            for (String part : params.split(",")) {
                valid &= !TextUtils.isEmpty(part) && !"null".equals(part);
            }
        }
        Intent data = new Intent();
        data.putExtra("respCode", valid ? "-1" : "00");
        setResult(HeepayPlugin.REQUEST_CODE, data);
        finish();
    }
}
