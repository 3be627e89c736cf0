/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which cannot be had here: it plays an
 * installed WeChat. See README.md.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
    /** What the person in front of the played WeChat answers: BaseResp.ErrCode.ERR_OK or ERR_USER_CANCEL. */
    public static int userAnswer = BaseResp.ErrCode.ERR_OK;

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null;
            }

            // Always true here, whereas the WeChat SDK checks whether WeChat is installed on the
            // device.
            public boolean isWXAppInstalled() {
                return true;
            }

            public boolean isWXAppSupportAPI() {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                if (req.getType() != SendAuth.TYPE && req.getType() != SendMessageToWX.TYPE) {
                    return true; // a pay request: the person never pays
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, req.getType());
                intent.putExtra(EXTRA_ERR_CODE, registeredAppId == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : userAnswer);
                intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    // The code names this device's WeChat user, as the WeChat server can tell from it.
                    String user = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    intent.putExtra(EXTRA_CODE, user + "." + UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                }
                // Opens the app's own WXEntryActivity at once with the answer, whereas the WeChat
                // SDK hands the request to WeChat and the answer comes back only after the user
                // acts there.
                context.startActivity(intent);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else if (type == SendMessageToWX.TYPE) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                    resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "user cancel" : "auth denied";
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
