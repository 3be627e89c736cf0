/*
 * Static entry points a host app calls to set up its configuration and then open login, binding,
 * nickname and share screens, start payments, register for push, post notifications and use the
 * clipboard. AppInitInterface should run first, because it fills the static context and wm fields
 * that getDeviceID, getDeviceAttributes and the handler's toast read later. Each screen is opened
 * with startActivityForResult, so its outcome reaches the caller's onActivityResult under one of
 * the request codes declared below. Payment and clipboard copies are posted to the UI thread,
 * while sharing checks its input before routing by platform string.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaltaro.bean.AppLogin;
import com.zaltaro.bean.AppPay;
import com.zaltaro.bean.AppShare;
import com.zaltaro.bean.OrderInfo;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.AppInitListener;
import com.zaltaro.common.LocationUtil;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.ShareListener;
import com.zaltaro.common.Utils;
import com.zaltaro.common.WeChatShare;
import com.zaltaro.http.PayResultListener;
import com.zaltaro.pay.Pay;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

public class AppSdk {
    public static final String TAG = "AppSdk";


    /**
     * Request codes handed to startActivityForResult so the caller's onActivityResult can tell
     * which screen returned; the values 100 to 109 are all distinct, so any new code must avoid
     * them.
     */
    public static final int INIT_CODE = 102;
    public static final int LOGIN_RESULT_CODE = 100;
    public static final int PAY_RESULT_CODE = 101;
    public static final int BIND_RESULT_CODE = 104;
    public static final int REGISTER_CODE = 103;
    public static final int BIND_PHONE_CODE = 105;
    public static final int CHANGE_NICKNAME = 107;   // 修改昵称
    public static final int FIND_PASSWORD_CODE = 108;   // 找回密码
    public static final int SHARE_REQUEST_CODE = 109;   // 分享
    public static final int QQ_BIND_CODE = 106;   // qq绑定

    public static boolean isShow = true;
    /**
     * Set by AppInitInterface; getDeviceID, getDeviceAttributes and the failure toast in handler
     * all read it, so calling them before init passes null downstream.
     */
    public static Context context;
    /**
     * Filled by AppInitInterface and, if still null, by AppExitInterface, both through reInitWm.
     */
    public static  WindowManager wm;

    //登录类型
    public interface LoginButton {
        int WECHAT = 0;    //微信登录
        int PHONE = 1;    //手机注册登录
        int TRY_PLAY = 2;//试玩登陆
        int AUTO_LOGIN = 3;//自动登录
    }


    /**
     * @param context       上下文
     * @param accopyid      子渠道 必填
     * @param accountkey    accountkey 必填
     * @param source        渠道 必填
     * @param appInitListener 初始化结果监听
     */
    public static void AppInitInterface(Context context, int accopyid, String accountkey, String source, AppInitListener appInitListener) {
        // AppConfig.init must run before the setters so they write into an initialized instance;
        // if any step throws, the exception is only logged, appInitListener.Success is skipped and
        // no failure callback is made.
        try {
            wm = reInitWm(context);
            AppConfig.getInstance().init(context.getApplicationContext());
            AppConfig.getInstance().setAppId(accopyid);
            AppConfig.getInstance().setAppKey(accountkey);
            AppConfig.getInstance().setSource(source);
            AppSdk.context = context;
            // handler is passed so AppConfig can post back to it, but handleMessage acts on
            // FLAG_REQUEST_FAILED alone.
            AppConfig.requestSuccess("初始化成功!", handler, AppConfig.FLAG_REQUEST_SUCCESS);
            appInitListener.Success("初始化成功!");
            // Location tracking starts only after the listener has been told of success;
            // getLongitudeLatitude and stopLocation below read and end this tracking.
            LocationUtil.startLocation();
        } catch (Exception e) {
            Log.d(TAG + "-init", e.toString());
            e.printStackTrace();
        }

    }


    /**
     * The no-argument Handler binds to the Looper of the thread that initializes the AppSdk class,
     * so that thread needs a Looper when the class is first used.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                // Only FLAG_REQUEST_FAILED is acted on and shows msg.obj as a toast. Every other code
                // is ignored.
                case AppConfig.FLAG_REQUEST_FAILED:
                    AppConfig.showToast(context, (String) msg.obj);
                    break;

            }
        }

        ;
    };

    /**
     * Before opening the login screen, the openVoucherashx parameter is split on the
     * percent-encoded comma "%2C"; with at least two parts, the second one replaces the source set
     * at init, so "a%2Cb" sets source to "b", while a value without the separator leaves source
     * unchanged.
     */
    public static void AppLoginInterface(Activity context, final AppLogin appLogin) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("appLogin", appLogin);
            AppConfig.getInstance().setOpenVoucherashx(appLogin.getParam("openVoucherashx"));
            System.out.println("openVoucherashx = " + AppConfig.getInstance().getOpenVoucherashx());
            if (!TextUtils.isEmpty(AppConfig.getInstance().getOpenVoucherashx())) {
                String[] temData = (AppConfig.getInstance().getOpenVoucherashx()).split("%2C");
                if (temData.length > 1) {
                    AppConfig.getInstance().setSource(temData[1]);
                }
            }
            // The slide animation is applied right after the start call so it affects this
            // transition; any exception is logged and swallowed, so the caller gets no result for
            // a failed launch.
            context.startActivityForResult(intent, LOGIN_RESULT_CODE);
            context.overridePendingTransition(Utils.getResourceIdByName(context.getPackageName(), "anim", "slide_in_right"),
                    Utils.getResourceIdByName(context.getPackageName(), "anim", "slide_out_left"));
        } catch (Exception e) {
            Log.d(TAG + "-login", e.toString());
            e.printStackTrace();
        }
    }

    public static void AppQQBindInterface(Activity context){
        Intent intent = new Intent(context, QQBindActivity.class);
        context.startActivityForResult(intent, QQ_BIND_CODE);
    }

    /**
     * The work is posted to the UI thread, so this can be called from any thread; it copies the
     * AppPay fields into a new OrderInfo and hands that to Pay with the caller's listener, which
     * receives the outcome.
     */
    public static void AppPayInterface(final Activity context, final AppPay payInfo, final PayResultListener listener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setAmount(payInfo.getAmount()); // 交易的金额
                orderInfo.setBillno(payInfo.getBillNo());//"商户生成的订单号"
                orderInfo.setDesc(payInfo.getDesc());    //商品描述
                orderInfo.setKindID(payInfo.getKindID());
                orderInfo.setPayMethod(payInfo.getPayMethod());
                orderInfo.setShopID(payInfo.getShopID());
                orderInfo.setPointNum(payInfo.getPointNum());
                orderInfo.setDesc4Msg(payInfo.getDesc4Msg());
                Pay.getInstance().pay(context, orderInfo, listener);
            }
        });
    }

    /**
     * 绑定账号接口
     *
     * @param activity
     */
    public static void AppBindAccountInterface(Activity activity) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("showTips", true);
        activity.startActivityForResult(intent, BIND_RESULT_CODE);
    }

    /**
     * 退出接口
     */
    public static void AppExitInterface(Context context) {
        // Recreates the window manager only when it is missing, for example if init never ran,
        // then clears AppConfig's cached data.
        if (wm==null){
            wm=reInitWm(context);
        }
        AppConfig.getInstance().clearCache();
    }


    /**
     * 绑定手机接口
     */
    public static void AppBindPhoneInterface(Activity context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivityForResult(intent, BIND_PHONE_CODE);
    }


    /**
     * 设置测试模式
     *
     * @param isTest
     */
    public static void AppSetTestInterface(boolean isTest) {
        AppConfig.getInstance().setTest(isTest);
    }


    /**
     * Looks up the window service through the application context and returns it; callers store
     * the result in the static wm field.
     */
    public static WindowManager reInitWm(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return wm;
    }

    public static String getDeviceID() {
        // Hashes the raw device ID with MD5 and uppercases the hex string, which needs context to
        // have been set by AppInitInterface.
        return SecurityUtils.getMD5Str(Utils.getDeviceID(context)).toUpperCase();
    }

    public static String getDeviceAttributes() {
        return Utils.getDeviceAttributes(context);
    }

    public interface AppInterfaceListener {
        void onInterfaceSuccess(Object data);

        void onInterfaceFailed(String errorString);
    }
    
    /**
     * Checks run in order: a null share or null listener only logs and returns with no callback,
     * since there is nothing to notify; an empty image path or a file that does not exist calls
     * onFail with the same message.
     */
    public static void AppShareInterface(final Activity activity, AppShare mAppShare, final ShareListener appShareListener) {
        if (mAppShare == null) {
            Log.d(TAG,"AppShare == null");
            return;
        }else {
            Log.d(TAG,mAppShare.toString());
        }
        if (appShareListener == null) {
            Log.d(TAG,"ShareListener == null");
            return;
        }
        String imagePath = mAppShare.getImagePath();
        if (TextUtils.isEmpty(imagePath)) {
            Log.d(TAG,"图片路径错误");
            appShareListener.onFail("图片路径错误");
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            Log.d(TAG,"图片路径错误");
            appShareListener.onFail("图片路径错误");
            return;
        }
        String platform = mAppShare.getPlatform();
        // Platform names must match exactly; a value matching none of the four strings falls
        // through and the listener is never called.
        if ("platform_wechat_session".equals(platform)) {
            WeChatShare mWeChatShare = new WeChatShare(activity, null, mAppShare);
            mWeChatShare.setListener(new WeChatShare.WeChatShareListener() {
                @Override
                public void onSuccess(String msg) {
                    // Whatever message WeChatShare reports on success, the caller receives an
                    // empty string, while failure messages are passed through unchanged.
                    appShareListener.onSuccess("");
                }

                @Override
                public void onFail(String msg) {
                    appShareListener.onFail(msg);
                }
            });
            mWeChatShare.share();

        } else if ("platform_wechat_timeline".equals(platform)) {
            WeChatShare mWeChatShare = new WeChatShare(activity, null, mAppShare);
            mWeChatShare.setListener(new WeChatShare.WeChatShareListener() {
                @Override
                public void onSuccess(String msg) {
                    appShareListener.onSuccess("");
                }

                @Override
                public void onFail(String msg) {
                    appShareListener.onFail(msg);
                }
            });
            mWeChatShare.share();
        } else if ("platform_qq".equals(platform)) {
            Intent intent = new Intent(activity, QQShareActivity.class);
            intent.putExtra("appshare", mAppShare);
            // The listener is stored on the activity class before launch, because only the
            // AppShare object travels in the intent extras.
            QQShareActivity.setListener(appShareListener);
            activity.startActivityForResult(intent,SHARE_REQUEST_CODE);
        } else if ("platform_qzone".equals(platform)) {
            Intent intent = new Intent(activity, QzoneShareActivity.class);
            intent.putExtra("appshare", mAppShare);
            QzoneShareActivity.setListener(appShareListener);
            activity.startActivityForResult(intent,SHARE_REQUEST_CODE);
        }
    }

    /**
     * 修改昵称接口
     */
    public static void AppChangeNicknameInterface(Activity activity) {
        Intent intent = new Intent(activity, NicknameActivity.class);
        activity.startActivityForResult(intent, CHANGE_NICKNAME);
    }

    /**
     * 推送注册接口
     *
     * @param activity
     * @param token 用户唯一标识
     */
    public static void RegXGPush(final Activity activity, String token) {
        // With a non-empty token the account-bound overload of registerPush is used, otherwise the
        // device is registered without one; in both cases the callbacks only log the outcome.
        if (!TextUtils.isEmpty(token)) {
            // 注册接口
            XGPushManager.registerPush(activity.getApplicationContext(), token, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.d("TPush", "注册成功，设备token为：" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        } else {
            // 注册接口
            XGPushManager.registerPush(activity.getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.d("TPush", "注册成功，设备token为：" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });

        }
    }


    /**
     * 解绑推送
     */
    public static void unRegXGPush(Activity activity) {
        XGPushManager.unregisterPush(activity.getApplicationContext());
    }

    /**
     * 通知栏消息
     * @param msg1
     * @param msg2
     */
    public static void AppShowNotification(final Activity activity,String msg1,String msg2){
        // A fixed ID of 1 means each new notification replaces the one shown before rather than
        // stacking.
        int NOTIFICATION_ID = 1;
        NotificationManager manager;
        manager= (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification fires the intent built by getIntent, which brings this app's
        // task back; request code 0 and flags 0 are passed to getActivity.
        PendingIntent contextIntent = PendingIntent.getActivity(activity, 0, getIntent(activity,activity.getPackageName()), 0);
        Notification mNotification = new Notification.Builder(activity)
                .setSmallIcon(Utils.getResourceIdByName(activity.getPackageName(),"drawable","icon"))
                .setTicker(msg1)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(msg1)
                .setContentText(msg2)
                .setContentIntent(contextIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, mNotification);
    }

    // 在最近任务中查找本应用的任务，用于点击通知时回到该任务
    private static Intent getIntent(Activity act,String pkgName){
        // Asks for up to 101 recent tasks but checks at most 100; each task's base intent is
        // copied, pointed at origActivity when that is set, given NEW_TASK with
        // RESET_TASK_IF_NEEDED cleared, and the first whose package equals pkgName is returned,
        // else an empty Intent.
        int MAX_RECENT_TASKS =100;
        final ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(MAX_RECENT_TASKS + 1, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        for (int i = 0; i < recentTasks.size() && i < MAX_RECENT_TASKS; i++) {
            ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);
            Intent intent = new Intent(recentInfo.baseIntent);
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }

            String logInfo="PackageName=="+intent.getComponent().getPackageName() + ",ClassName==" + intent.getComponent().getClassName();

            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (pkgName.equals(intent.getComponent().getPackageName())){
                return  intent;
            }
        }
        return new Intent();
    }

    /**
     * 获取经纬度
     */
    public static String getLongitudeLatitude(){
        return LocationUtil.getLongitudeLatitude();
    }

    /**
     * 停止定位
     */
    public static void stopLocation(){
        LocationUtil.stopLocation();
    }

    /**
     * Kept in memory only; setLoginData fills it with the user name on a weixin login.
     */
    private static String wxUnionId;
    /**
     * 获取微信unionid
     * @return
     */
    public static String getWXUnionId(){
        System.out.println("getWXUnionId="+wxUnionId);
        return wxUnionId;
    }

    /**
     * 设置微信unionid
     * @param unionid
     */
    public static void  setWXUnionId(String unionid){
        System.out.println("setWXUnionid="+unionid);
        wxUnionId = unionid;
    }


    /*
            context: 上下文
            access_token:微信access_token
            partner:渠道名称(只保存微信登录的信息)
     */
    public static void setLoginData(Context context,String access_token,String uid,String userName,String pwd,String userType,String partner){
        Log.d(TAG,"setLoginData(),context="+context+",uid="+uid+",userName="+userName+",userType="+userType+",partner="+partner);
        // Only the partner "weixin" is stored; it saves the account under user type "3", records
        // WX as the last login, mirrors the account into AppConfig and keeps the access token,
        // while any other partner leaves all state unchanged.
        if("weixin".equals(partner)){
            Seference seference = new Seference(context);
            seference.saveAccountWX(userName, pwd, "3", "");
            seference.saveLastLogin("WX");
            AppConfig.getInstance().saveMap(userName, pwd, "3", "");
            AppConfig.getInstance().setUserType("3");
            setWXUnionId(userName);
            AppConfig.getInstance().setAccess_token(access_token);
        }

    }


    public static void copyToClipboard(final Activity activity, final String content) {
        Log.d("appsdk","copyToClipboard(),activity="+activity+",content="+content);
        // A null activity or empty content is logged and ignored, with no toast, so callers get no
        // signal of the rejected call.
        if (activity==null){
            Log.d("appsdk","复制到粘贴板失败，参数有误");
            return;
        }
        if (TextUtils.isEmpty(content)){
            Log.d("appsdk","复制到粘贴板失败，参数有误");
            return;
        }
        // The clipboard write and its toast run on the UI thread, so copyToClipboard returns
        // before the copy completes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取剪贴板管理器：
                ClipboardManager mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("appsdk", content);
                // 将ClipData内容放到系统剪贴板里。
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(activity.getApplicationContext(), "已复制到粘贴板",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 粘贴剪切板内容
     * @param activity
     * @return 剪切板内容
     */
    public static String pasteFromClipboard(Activity activity){
        // Returns null when activity is null, the clipboard is empty or its primary clip is not
        // plain text; otherwise it returns the text of the first item only.
        String content=null;
        Log.d("appsdk","copyToClipboard(),activity="+activity);
        if (activity==null){
            Log.d("appsdk","粘贴失败，参数有误");
            return content;
        }
        //获取剪贴板管理器：
        ClipboardManager mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboardManager.hasPrimaryClip() && mClipboardManager.getPrimaryClipDescription().hasMimeType("text/plain")) {
            ClipData.Item item = mClipboardManager.getPrimaryClip().getItemAt(0);
             content= item.getText().toString();
        }
        return content;
    }

}
