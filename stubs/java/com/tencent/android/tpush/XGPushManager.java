/*
 * Stand-in for XG push (com.tencent.android.tpush), which cannot be had here. See README.md.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class XGPushManager {
    private static String token;
    private static String account;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    /** Registers the device, bound to the account when one is given; the token is derived from the device. */
    public static synchronized void registerPush(Context context, String account, XGIOperateCallback callback) {
        try {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((context.getPackageName() + "/" + device).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            XGPushManager.account = account;
            callback.onSuccess(token, 0);
        } catch (Exception e) {
            callback.onFail(null, -1, e.toString());
        }
    }

    public static synchronized void unregisterPush(Context context) {
        token = null;
        account = null;
    }

    /** The registered token, null when the device is not registered. */
    public static synchronized String getToken(Context context) {
        return token;
    }

    /** The account the registration is bound to, null when none. */
    public static synchronized String getAccount(Context context) {
        return account;
    }
}
