/*
 * Stand-in for the QQ SDK (com.tencent.tauth), which cannot be had here: it plays an installed QQ
 * that checks a share the way QQ does. See README.md.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int SHARE_TYPE_DEFAULT = 1;
    private static final int SHARE_TYPE_IMAGE = 5;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Answers the listener at once without opening QQ, whereas the QQ SDK opens QQ and the
        // answer arrives later through onActivityResultData.
        answer(check(params, params.getString("imageLocalUrl")), listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        answer(check(params, images == null || images.isEmpty() ? null : images.get(0)), listener);
    }

    /**
     * Any request code is taken as a QQ answer here, whereas the QQ SDK handles only its own
     * request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            answer(null, listener);
        }
        return true;
    }

    /** The reason QQ refuses the share, or null. */
    private String check(Bundle params, String image) {
        if (TextUtils.isEmpty(appId)) {
            return "appid is empty";
        }
        int type = params.getInt("req_type", SHARE_TYPE_DEFAULT);
        if (type == SHARE_TYPE_DEFAULT) {
            if (TextUtils.isEmpty(params.getString("targetUrl")) || TextUtils.isEmpty(params.getString("title"))) {
                return "targetUrl and title are required";
            }
        } else if (type == SHARE_TYPE_IMAGE) {
            if (TextUtils.isEmpty(image) || !new File(image).isFile()) {
                return "image file not found";
            }
        } else {
            return "unknown req_type";
        }
        return null;
    }

    private static void answer(String error, IUiListener listener) {
        if (error != null) {
            listener.onError(new UiError(-6, error, error));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
