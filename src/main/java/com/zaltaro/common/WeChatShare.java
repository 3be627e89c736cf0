/*
 * Shares a web link or a local image to a WeChat chat or to Moments. The constructor registers an
 * SDK handle, and share() uses the AppShare's platform and type strings to call shareWebpageUrl or
 * shareImg with the matching scene. Both builders attach a small PNG thumbnail and send the
 * request. The outcome arrives later through the static wxCallback, which reports to the static
 * shareListener set by the most recent share call and then clears it. Only one pending share is
 * tracked at a time, because each new share overwrites that static field.
 */
package com.zaltaro.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.zaltaro.bean.AppShare;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class WeChatShare {
    private static final String TAG = "WeChatShare";

    /**
     * Values passed as shareWay or sceen to pick the scene; any other value falls back to the chat
     * scene.
     */
    public static final String TYPE_WECHAT_SESSION = "type_wechat_session";//发送到聊天界面
    public static final String TYPE_WECHAT_TIMELINE = "type_wechat_timeline";//发送到朋友圈
    public static final String WAY_WECHAT_LARGE_IMAGE = "way_wechat_large_image";//微信大图
    public static final String WAY_WECHAT_WEBPAGE_URL = "way_wechat_webpage_url";//微信网页


    private IWXAPI api;
    private AppShare mAppShare;
    private Context appContext;

    /**
     * Static so that wxCallback, which has no instance, can reach the listener of the pending
     * share.
     */
    public static WeChatShareListener shareListener;
    /**
     * The listener seen by share()'s wrapper, so it may be set or changed any time before the
     * result arrives.
     */
    public WeChatShareListener callbackListener;

    public WeChatShare(Context context, String wxAppId, AppShare appShare) {
        // A null wxAppId falls back to the id in the ShareSDK.xml asset, which can itself be null.
        String mWxAppId = wxAppId != null ? wxAppId : getWXAppId(context);
        this.appContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(appContext, mWxAppId, true);
        api.registerApp(mWxAppId);
        this.mAppShare = appShare;
    }

    public void setListener(WeChatShareListener listener) {
        callbackListener = listener;
    }

    public void share() {
        String shareType = mAppShare.getShareType();
        String platform = mAppShare.getPlatform();
        String content = mAppShare.getContent();
        String title = mAppShare.getTitle();
        String url = mAppShare.getUrl();
        String imagePath = mAppShare.getImagePath();

        // The wrapper looks up callbackListener only when a result arrives, so a share started
        // without a listener just drops its result.
        WeChatShareListener mWeChatShareListener = new WeChatShareListener() {
            @Override
            public void onSuccess(String resultJson) {
                if (callbackListener != null) {
                    callbackListener.onSuccess(resultJson);
                }
            }

            @Override
            public void onFail(String resultJson) {
                if (callbackListener != null) {
                    callbackListener.onFail(resultJson);
                }
            }
        };


        // A matching platform with an unknown share type sends nothing and fires no callback; an
        // unknown platform is only logged.
        if ("platform_wechat_session".equals(platform)) {
            if ("type_website".equals(shareType)) {
                shareWebpageUrl(url, title, content, imagePath, TYPE_WECHAT_SESSION, mWeChatShareListener);
            } else if ("type_image".equals(shareType)) {
                shareImg(imagePath, TYPE_WECHAT_SESSION, mWeChatShareListener);
            }
        } else if ("platform_wechat_timeline".equals(platform)) {
            if ("type_website".equals(shareType)) {
                shareWebpageUrl(url, title, content, imagePath, TYPE_WECHAT_TIMELINE, mWeChatShareListener);
            } else if ("type_image".equals(shareType)) {
                shareImg(imagePath, TYPE_WECHAT_TIMELINE, mWeChatShareListener);
            }
        } else {
            Log.d(TAG, "platform fail");
        }
    }

    /**
     * 生成请求的唯一标识
     *
     * @param type 标识前缀
     */
    private static String buildTransaction(final String type) {
        // Gives "webpage" followed by the current millisecond count for the webpage share, or the
        // bare count for a null type.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * 分享网页url
     *
     * @param picPath    本地图片路径，为空或不存在时使用应用图标
     * @param shareWay   发送到聊天界面或朋友圈
     * @param listener   回调函数
     */
    public void shareWebpageUrl(
            String url, String title, String desc, String picPath,
            String shareWay, WeChatShareListener listener) {
        Log.d(TAG, "shareWebpageUrl");
        // Set before any check, so each early failure below is reported synchronously through the
        // same listener that wxCallback would use.
        shareListener = listener;
        if (TextUtils.isEmpty(url)) {
            shareListener.onFail("url不能为空");
            return;
        }

        WXWebpageObject webObj = new WXWebpageObject();// 分享链接
        webObj.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = title;
        msg.description = desc;

        Bitmap bitmap = null;
        boolean isAppIcon = false;
        // An empty path or a missing file falls back to the app icon; isAppIcon marks a bitmap
        // owned by the icon drawable, which must not be recycled here.
        if (TextUtils.isEmpty(picPath)) {
            bitmap = getApplicationIcon(appContext);
            isAppIcon = true;
            if (bitmap == null) {
                shareListener.onFail("无图片使用");
                return;
            }
        } else {
            File picFile = new File(picPath);
            if (picFile.exists()) {
                // decodeFile returns null for an unreadable file, and that case ends in the "图片错误"
                // branch below.
                bitmap = BitmapFactory.decodeFile(picPath);
            } else {
                bitmap = getApplicationIcon(appContext);
                isAppIcon = true;
                if (bitmap == null) {
                    shareListener.onFail("无图片使用");
                    return;
                }
            }
        }


        if (bitmap != null && !bitmap.isRecycled()) {
            // The thumbnail is forced to exactly 100x100, whatever the source's proportions.
            Bitmap dstBitmap = zoomImg(bitmap, 100, 100);
            // 缩放结果可能与原图是同一对象，此时不能提前回收
            if (!isAppIcon && dstBitmap != bitmap) {
                bitmap.recycle();
            }
            // The thumbnail is recycled unless it is the icon bitmap itself: a 100x100 icon that
            // zoomImg may return unchanged is kept, while a decoded 200x200 file yields a new
            // bitmap that is recycled after encoding.
            msg.thumbData = bmpToByteArray(dstBitmap, !isAppIcon || dstBitmap != bitmap);
        } else {
            // 图片错误，提示
            shareListener.onFail("图片错误");
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Any share type other than webpage gets no transaction prefix; shareImg uses the bare
        // millisecond count.
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        if (TYPE_WECHAT_TIMELINE.equals(shareWay)) {
            // 发送到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            // 发送到聊天界面--默认
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        api.sendReq(req);
    }

    /**
     * 微信回调数据
     *
     * @param resp
     */
    public static void wxCallback(com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp resp) {
        // Must be called with the WeChat response by whatever code receives SDK callbacks; it is
        // static because it has no instance.
        Log.d(TAG, "wxCallback:errStr=" + resp.errStr);
        Log.d(TAG, "wxCallback:errCode=" + resp.errCode);
        if (shareListener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                shareListener.onSuccess("success");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                shareListener.onFail("取消微信分享");
            } else {
                shareListener.onFail(resp.errStr);
            }
            // Clearing the listener means a later stray response reaches nobody, and a response
            // with no pending share is only logged.
            shareListener = null;
        }
    }

    /**
     * 分享图片
     *
     * @param picPath  本地图片路径
     * @param sceen    发送到聊天界面或朋友圈
     * @param listener 回调函数
     */
    public void shareImg(String picPath, String sceen, WeChatShareListener listener) {
        Log.d(TAG, "shareImg");
        // As in shareWebpageUrl, path failures are reported synchronously and nothing is sent.
        shareListener = listener;
        if (TextUtils.isEmpty(picPath)) {
            shareListener.onFail("图片地址为空");
            return;
        } else {
            File picFile = new File(picPath);
            if (!picFile.exists()) {
                shareListener.onFail("图片地址错误");
                return;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; they stay
        // non-positive when the file cannot be parsed.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);

        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        int dstHeight;
        int dstWidth;
        float rate = 0;
        // The longer side is fitted to 100 with the ratio kept: 400x200 gives rate 2.0, so 100x50,
        // and 200x400 gives rate 0.5, so 50x100. A square image takes the else branch and becomes
        // 100x100.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            rate = (float) bitmapWidth / (float) bitmapHeight;
            if (bitmapWidth > bitmapHeight) {
                dstWidth = 100;
                dstHeight = (int) (dstWidth / rate);
            } else {
                dstHeight = 100;
                dstWidth = (int) (dstHeight * rate);
            }
            Log.d("WechatShare", "bitmapWidth=" + bitmapWidth + ",bitmapHeight=" + bitmapHeight + ",rate" + rate + ",dstHeight=" + dstHeight + ",dstWidth=" + dstWidth);
        } else {
            shareListener.onFail("图片解析错误");
            return;
        }

        Bitmap mBitmap = BitmapFactory.decodeFile(picPath);
        if (mBitmap == null) {
            shareListener.onFail("图片错误");
            return;
        }

        // The image object is built from the full-size bitmap before that bitmap may be recycled
        // below.
        WXImageObject imgObj = new WXImageObject(mBitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // createScaledBitmap may return the source itself when the size already matches, so it is
        // recycled only when a new bitmap was made.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, dstWidth, dstHeight, true);
        // 尺寸相同时缩略图与原图是同一对象，此时不能提前回收
        if (thumbBmp != mBitmap) {
            mBitmap.recycle();
        }

        // Safe to recycle here because the thumbnail is never the caller's bitmap after the check
        // above.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        if (TYPE_WECHAT_TIMELINE.equals(sceen)) {
            // 发送到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            // 发送到聊天界面--默认
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        api.sendReq(req);
    }


    /**
     * 缩放图片
     */
    private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * 获取应用图标
     *
     * @return 应用图标，获取不到时返回null
     */
    private Bitmap getApplicationIcon(Context context) {
        Bitmap bitmap = null;
        ApplicationInfo applicationInfo;
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            // 根据包名，获取应用信息
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            // 从应用信息中获取图标
            Drawable d = packageManager.getApplicationIcon(applicationInfo);
            // Only a BitmapDrawable icon yields a bitmap; any other drawable type leaves null,
            // which callers report as a failure.
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                bitmap = bd.getBitmap();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Bitmap to byte[]
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression must happen before recycle, since a recycled bitmap can no longer be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes are already copied into
            // result.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Used by the constructor only when no id is passed; any exception gives null.
     */
    public String getWXAppId(Context context) {
        String WXAppId = null;

        try {
            InputStream sdkxml = context.getAssets().open("ShareSDK.xml");
            WXAppId = AppXMLParser.getData(sdkxml).get("Wechat").get("AppId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return WXAppId;
    }

    /**
     * Receives short message strings, such as "success", a fixed failure text or WeChat's errStr.
     */
    public interface WeChatShareListener {
        void onSuccess(String resultJson);

        void onFail(String resultJson);
    }
}
