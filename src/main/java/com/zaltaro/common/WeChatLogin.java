/*
 * Runs a WeChat OAuth login and hands the user profile to one ApiRequestListener. login()
 * registers with the WeChat SDK and sends an authorization request, or posts a "not installed"
 * message when WeChat is missing or unsupported. When an authorization code comes back,
 * httpGetTokenByCode exchanges it through ApiSdk, and the success result is posted to a Handler.
 * dealTokenByCode stores the token fields and chains to httpGetUserInfo, whose result reaches
 * dealUserInfoByToken, which reports success and drops the shared instance. The app id and secret
 * are read from the ShareSDK.xml asset when the object is built.
 */
package com.zaltaro.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zaltaro.activity.LoginActivity;
import com.zaltaro.bean.AppWXTokenByCode;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 微信登录获取Token
 *
 */
public class WeChatLogin {

    private static final String TAG = "WXLoginShare";
    /**
     * Message codes for the handler; token and user-info replies are posted with these so their
     * handling runs on the UI thread.
     */
    private static final int GET_TOKEN_BY_CODE = 1;
    private static final int GET_USER_INFO_BY_TOKEN = 2;
    private static final int WX_NOT_INSTALL_OR_NOT_SUPPORT = 3;

    /**
     * Created in regToWX, so it is null until login() has been called.
     */
    private IWXAPI api;
    private String AppId;
    private String AppSecret;
    private String access_token;
    private String expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;
    private String nickname;
    private String headimgurl;

    private String urlAndUserId;
    private String title;
    private String desc;
    private String picPath;
    private String platform;

    private Activity context;

    private Handler handler;

    /**
     * Shared instance kept by getInstance until clear() resets it.
     */
    private static WeChatLogin instance;
    /**
     * Receives errors from every stage: 0 when WeChat is unavailable, 1 when a reply bean reports
     * failure, otherwise the HTTP status code.
     */
    private ApiRequestListener loginListener;

    public WeChatLogin(Activity context) {
        this.context = context;
        // Both values may be null if the asset cannot be read, and later requests then go out with
        // null credentials.
        AppId = getWXAppId(context.getApplicationContext());
        AppSecret = getWXAppSecret(context.getApplicationContext());
        // The no-argument Handler binds to the looper of the thread that creates it, so creating
        // it inside runOnUiThread puts all handleMessage work on the main thread; from a
        // background thread the handler is assigned later, not by the time the constructor
        // returns.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case GET_TOKEN_BY_CODE:
                                dealTokenByCode(msg.obj);
                                break;
                            case GET_USER_INFO_BY_TOKEN:
                                dealUserInfoByToken(msg.obj);
                                break;
                            case WX_NOT_INSTALL_OR_NOT_SUPPORT:
                                Toast.makeText(WeChatLogin.this.context, "请先下载安装最新版微信", Toast.LENGTH_SHORT).show();
                                if (loginListener!=null){
                                    loginListener.onError(0);
                                }
                                break;
                        }

                    }
                };
            }
        });
    }

    /**
     * Lazy singleton: the Activity passed on later calls is ignored until clear() has reset the
     * instance.
     */
    public static WeChatLogin getInstance(Activity context) {
        if (instance == null) {
            instance = new WeChatLogin(context);
        }
        return instance;
    }

    /**
     * The listener must be stored before WXAuth, because WXAuth may post the error message at
     * once.
     */
    public void login(ApiRequestListener loginListener) {
        this.loginListener = loginListener;
        regToWX();
        WXAuth();
    }

    private void regToWX() {
        api = WXAPIFactory.createWXAPI(context, AppId, true);
        api.registerApp(AppId);
    }


    private void WXAuth() {
        // Both checks must pass to send; otherwise the handler shows a toast and calls onError(0).
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) { // 判断微信是否已安装且支持该API
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Appending an empty string makes the state value a String.
            req.state = Utils.getRandomStr(16) + "";
            //send the request to wechat
            api.sendReq(req);
        } else {
            handler.sendEmptyMessage(WX_NOT_INSTALL_OR_NOT_SUPPORT);
        }
    }

    /**
     * Needs the AppId and AppSecret loaded in the constructor and a live handler to deliver the
     * reply.
     */
    public void httpGetTokenByCode(final String code) {
        LoginActivity.flagDirectWX = -1;
        ApiSdk.get().startWXGetTokenByCode(AppId, AppSecret, code, "authorization_code", new ApiRequestListener() {
            @Override
            public void onSuccess(Object obj) {
                Message msg = new Message();
                msg.what = GET_TOKEN_BY_CODE;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int statusCode) {
                // Errors go to the listener directly, not through the handler, so they arrive on
                // whatever thread ApiSdk calls back on.
                Log.i(TAG, "getTokenByCode.onError");
                if (loginListener != null) {
                    loginListener.onError(statusCode);
                }
            }
        });
    }

    public void httpGetUserInfo() {
        // Uses access_token and openid stored by dealTokenByCode, so it is only meaningful after a
        // successful token reply.
        ApiSdk.get().startWXGetUserInfo(access_token, openid, new ApiRequestListener() {
            @Override
            public void onSuccess(Object obj) {
                Message msg = new Message();
                msg.what = GET_USER_INFO_BY_TOKEN;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int statusCode) {
                Log.i(TAG, "getUserInfo.onError");
                if (loginListener != null) {
                    loginListener.onError(statusCode);
                }
            }
        });
    }

    //把bitmap转换成二进制流
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void dealUserInfoByToken(Object obj) {
        AppWXUserInfo bean = (AppWXUserInfo) obj;
        if (bean.isSuccess) {
            headimgurl = bean.headimgurl;
            nickname = bean.nickname;
            unionid = bean.unionid;

            if (loginListener != null) {
                loginListener.onSuccess(obj);
            }


            // Resetting the singleton here makes the next getInstance build a fresh object, with
            // new token fields and the Activity passed at that time.
            clear();
        } else {
            if (loginListener != null) {
                loginListener.onError(1);
            }
        }

    }

    private void dealTokenByCode(Object obj) {
        AppWXTokenByCode bean = (AppWXTokenByCode) obj;

        if (bean.isSuccess) {
            access_token = bean.access_token;
            expires_in = bean.expires_in;
            refresh_token = bean.refresh_token;
            openid = bean.openid;
            scope = bean.scope;
            // unionid is taken here too, and it is overwritten later by the value from the
            // user-info reply.
            unionid = bean.unionid;

            // A successful token reply always leads straight into the user-info request; only that
            // second reply reaches the listener's onSuccess.
            httpGetUserInfo();
        } else {
            if (loginListener != null) {
                loginListener.onError(1);
            }
        }
    }

    public static String getWXAppId(Context context) {
        String WXAppId = null;

        try {
            InputStream sdkxml = context.getAssets().open("ShareSDK.xml");
            // A missing asset, a missing "Wechat" section or any parse error is caught, and the
            // method returns null.
            WXAppId = AppXMLParser.getData(sdkxml).get("Wechat").get("AppId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return WXAppId;
    }

    public static String getWXAppSecret(Context context) {
        String WXAppSecret = null;

        try {
            InputStream sdkxml = context.getAssets().open("ShareSDK.xml");
            WXAppSecret = AppXMLParser.getData(sdkxml).get("Wechat").get("AppSecret");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return WXAppSecret;
    }

    public void clear() {
        instance = null;
    }

    public ApiRequestListener getLoginListener() {
        return loginListener;
    }
}
