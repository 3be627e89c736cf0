/*
 * Runs WeChat OAuth login and reuses it for a WeChat share that carries the user's nickname and
 * avatar. login registers the app and sends an auth request; the code WeChat returns must then be
 * passed to httpGetTokenByCode. Each network reply goes through the UI-thread handler:
 * dealTokenByCode stores the token and calls httpGetUserInfo, whose reply reaches
 * dealUserInfoByToken. share stores its arguments, sets shareFlag and starts the same login, so
 * the final step sends a webpage or image share instead of reporting login success. One instance
 * is kept in a static field until clear() drops it.
 */
package com.zaltaro.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaltaro.activity.LoginActivity;
import com.zaltaro.bean.AppWXTokenByCode;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 微信登录分享 工具类 WXLoginShare.java
 */
public class WXLoginShare {
	
	/**
	 * WeChat client recreated by regToWX on each login; the share senders rely on it already
	 * existing.
	 */
	private IWXAPI api;

	/**
	 * Handler message kinds: a token reply, a user-info reply, and WeChat missing or too old.
	 */
	private static final int GET_TOKEN_BY_CODE = 1;
	private static final int GET_USER_INFO_BY_TOKEN = 2;
	private static final int WX_NOT_INSTALL_OR_NOT_SUPPORT = 3;
	private static final String TAG = "WXLoginShare";
	
	/**
	 * Instance returned by getInstance; reset to null by clear().
	 */
	private static WXLoginShare instance;

	/**
	 * Built on the UI thread in the constructor; every login step after a network reply runs
	 * through it.
	 */
	private Handler handler;
	
	private Activity context;
	
	/**
	 * Read from the ShareSDK.xml asset in the constructor; null if reading fails.
	 */
	private String AppId;
	private String AppSecret;
	
	//登录回调函数
	private ApiRequestListener loginListener;
	
	//分享回调函数
	private ShareFunction.ShareResultListener shareListener;
	
	//分享回调函数中的所传数据
	private String urlAndUserId;
	private String platform;
	private String title;
	private String desc;
	private String picPath;
	
	/**
	 * Set by share and cleared in dealUserInfoByToken; when user info arrives, it selects sharing
	 * over reporting login success.
	 */
	private boolean shareFlag = false;
	
	//登录成功后得到的数据
	private String access_token;
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String unionid;
	/**
	 * Filled from the user-info reply and URL-encoded in place by assembleUrl.
	 */
	private String headimgurl;
	private String nickname;
	
	/**
	 * Reads the app id and secret, then builds the handler. runOnUiThread runs it at once when
	 * already on the UI thread; otherwise it is posted, and handler stays null until it runs.
	 */
	public WXLoginShare(final Activity activity) {
		this.context = activity;
		AppId = getWXAppId(context.getApplicationContext());
		AppSecret = getWXAppSecret(context.getApplicationContext());
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				handler = new Handler(){
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case GET_TOKEN_BY_CODE:
							dealTokenByCode(msg.obj);
							break;
						case GET_USER_INFO_BY_TOKEN:
							dealUserInfoByToken(msg.obj);
							break;
						// Reports error 0 to the login listener. In share mode that is share's own
						// logging listener, so shareListener is not told.
						case WX_NOT_INSTALL_OR_NOT_SUPPORT:
							Toast.makeText(context, "请先下载安装最新版微信", Toast.LENGTH_SHORT).show();							
							loginListener.onError(0);
							break;
						default:
							break;
						}
					}
				};
			}
		});
	}
	
	/**
	 * Creates an instance with this activity only when none exists; later activities are ignored
	 * until clear().
	 */
	public static WXLoginShare getInstance(Activity activity){
		if(instance == null){
			instance = new WXLoginShare(activity);
		}
		return instance;
	}
	
	/**
	 * 微信登录
	 * @param listener
	 */
	public void login(ApiRequestListener listener){
		// The client must be registered before WXAuth uses it.
		loginListener = listener;
		regToWX();
		WXAuth();
	}
	
	
	/**
	 * 微信分享
	 * @param urlAndUserId
	 * @param title
	 * @param desc
	 * @param picPath
	 * @param platform
	 * @param listener
	 */
	public void share(String urlAndUserId, final String title, final String desc, 
					  final String picPath, final String platform, ShareFunction.ShareResultListener listener){
		// Arguments are kept in fields because the share is sent only after the login chain
		// finishes.
		this.urlAndUserId = urlAndUserId;
		shareListener = listener;
		this.platform = platform;
		this.title = title;
		this.desc = desc;
		this.picPath = picPath;
		shareFlag = true;
		
		Log.i(TAG,"urlAndUserId="+urlAndUserId+"title="+title+"desc="+desc+"picPath="+picPath+"platform="+platform);
		
		// This listener only logs, so the share caller hears of failures only when dealTokenByCode
		// or dealUserInfoByToken report one to shareListener.
		login(new ApiRequestListener() {
			
			@Override
			public void onSuccess(Object result) {
				Log.i("","");
			}
			
			@Override
			public void onError(int error) {
				Log.i("","");
			}
		});
	}
	
	/**
	 * 向微信注册应用
	 */
	private void regToWX() {
		api = WXAPIFactory.createWXAPI(context, AppId, true);
		api.registerApp(AppId);
	}
	
	/**
	 * 微信授权
	 */
	private void WXAuth() {
		// Requests the snsapi_userinfo scope with a state from Utils.getRandomStr(16). When WeChat
		// is missing or too old, a handler message shows the toast and reports the error instead.
		if(api.isWXAppInstalled()&&api.isWXAppSupportAPI()){
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = Utils.getRandomStr(16)+"";
			api.sendReq(req);
		}else{
			handler.sendEmptyMessage(WX_NOT_INSTALL_OR_NOT_SUPPORT);
		}
	}

	/**
	 * 获取token by code
	 * @param code
	 */
	public void httpGetTokenByCode(String code) {
		// Sets LoginActivity.flagDirectWX to -1, then exchanges the code for a token using the
		// stored id and secret.
		LoginActivity.flagDirectWX = -1;
		ApiSdk.get().startWXGetTokenByCode(AppId, AppSecret, code,
				"authorization_code", new ApiRequestListener() {

					@Override
					public void onSuccess(Object result) {
						// Success is handed to the handler so that dealTokenByCode runs on the UI
						// thread; errors go straight to loginListener.
						Message msg = new Message();
						msg.what = GET_TOKEN_BY_CODE;
						msg.obj = result;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(int error) {
						Log.i(TAG, "getTokenByCode.onError");
						if(loginListener != null)
							loginListener.onError(error);
					}
				});
	}
	
	/**
	 * 获取用户信息
	 */
	public void httpGetUserInfo(){
		// Uses the access_token and openid stored by dealTokenByCode, so it needs a successful
		// token reply first.
		ApiSdk.get().startWXGetUserInfo(access_token,openid, new ApiRequestListener() {
			
			@Override
			public void onSuccess(Object result) {
				Message msg = new Message();
				msg.what = GET_USER_INFO_BY_TOKEN;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(int error) {
				Log.i(TAG, "getUserInfo.onError");
				if(loginListener != null)
					loginListener.onError(error);
			}
		});
	}
	
	/**
	 * 微信分享
	 * 
	 * @param url
	 *            分享链接
	 * @param title
	 *            分享标题
	 * @param desc
	 *            分享内容
	 * @param picPath
	 *            分享图标
	 * @param platform
	 *            平台名 微信好友:Wechat, 微信朋友圈:WechatMoments
	 */
	public void shareWebpageUrl(String url, String title, String desc, String picPath, String platform) {
		// The thumbnail is attached only when picPath decodes. Wechat picks the friends scene and
		// WechatMoments the timeline scene; any other platform leaves the scene unset.
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webObj;
		msg.title = title;
		msg.description = desc;
		Bitmap thumb = BitmapFactory.decodeFile(picPath);
		if (thumb != null) {
			msg.thumbData = Bitmap2Bytes(thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request as its transaction.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		if (Wechat.NAME.equals(platform)) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (WechatMoments.NAME.equals(platform)) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else{
			Log.i(TAG,"shareToWX_else");
		}
		api.sendReq(req);
	}
	
	/**
	 * 微信分享图片
	 * @param picPath
	 * @param platform
	 */
	public void shareImg(String picPath, String platform){
		//本地图片转成bitmap
		Bitmap mBitmap = BitmapFactory.decodeFile(picPath);
		
		// 设置图片
		WXImageObject imgObj = new WXImageObject(mBitmap);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 100, 100, true);
		mBitmap.recycle();
		msg.thumbData = Bitmap2Bytes(thumbBmp);
		
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		if (Wechat.NAME.equals(platform)) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (WechatMoments.NAME.equals(platform)) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else{
			Log.i(TAG,"shareToWX_else");
		}
		api.sendReq(req);
	}
	
	/**
	 * Encodes as PNG, which is lossless, so the quality value 100 has no effect.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	    return baos.toByteArray();  
	} 

	/**处理请求到的用户信息*/
	private void dealUserInfoByToken(Object result) {
		// In share mode, the flag is cleared and the singleton dropped before sending, so the next
		// getInstance builds a fresh object. A webpage share is sent on a new thread when
		// urlAndUserId or desc is non-empty. When both are null or empty, shareImg runs on the
		// handler thread instead.
		AppWXUserInfo bean = (AppWXUserInfo) result;
		if (bean.isSuccess) {
			headimgurl = bean.headimgurl;
			nickname = bean.nickname;
			unionid = bean.unionid;
			if(shareFlag){
				shareFlag = false;
				clear();
				if((urlAndUserId!= null&&!urlAndUserId.equals(""))||
						(desc != null&&!desc.equals(""))){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							shareWebpageUrl(assembleUrl(), title, desc, picPath, platform);
						}
					}).start();
				}else{
					shareImg(picPath, platform);
				}
			}else{
				// In login mode, the listener receives the user-info bean itself.
				loginListener.onSuccess(result);
				clear();
			}
		}else{
			// Failure is reported to both listeners: code 1 for login and "error" for share.
			if(loginListener != null){
				loginListener.onError(1);
			}
			if(shareListener != null)
				shareListener.onError("error", "error");
		}
	}
	
	/**
	 * 组装用户名和头像等信息
	 * @return
	 */
	private String assembleUrl(){
		try {
			// Encodes the fields in place, overwriting them, so nickname "A B" becomes "A+B". The
			// two parameters are joined with "&", so urlAndUserId should already hold a query
			// part, giving for example "base?uid=7&wxnickname=A+B&wxheadimageurl=...".
			nickname = URLEncoder.encode(nickname,"UTF-8");
			headimgurl = URLEncoder.encode(headimgurl,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlAndUserId + "&wxnickname=" + nickname + "&wxheadimageurl=" + headimgurl;
	}

	/** 处理请求到的token */
	private void dealTokenByCode(Object result) {
		// A successful token reply is stored and chains straight into the user-info request. A
		// failed one reports code 1 to loginListener and "error" to shareListener.
		AppWXTokenByCode bean = (AppWXTokenByCode) result;
		if (bean.isSuccess) {
			access_token = bean.access_token;
			expires_in   = bean.expires_in;
			refresh_token = bean.refresh_token;
			openid = bean.openid;
			scope = bean.scope;
			unionid = bean.unionid;
			httpGetUserInfo();
		}else{
			if(loginListener != null){
				loginListener.onError(1);
			}
			if(shareListener != null)
				shareListener.onError("error", "error");
		}
	}
	
	/**
	 * 获取App秘钥Id
	 * 
	 * @param context
	 * @return
	 */
	public static String getWXAppId(Context context) {
		// Unlike ShareFunction.getWXAppId, this reads the asset on every call with no cache; any
		// failure returns null.
		String WXAppId = null;
		try {
			InputStream inputStream = context.getAssets().open("ShareSDK.xml");
			WXAppId = AppXMLParser.getData(inputStream)
					.get("Wechat").get("AppId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return WXAppId;
	}
	
	/**
	 * 获取app AppSecret
	 * 
	 * @param context
	 * @return
	 */
	public static String getWXAppSecret(Context context) {
		// Same lookup as getWXAppId, under the AppSecret key.
		String WXAppSecret = null;
		try {
			InputStream inputStream = context.getAssets().open("ShareSDK.xml");
			WXAppSecret = AppXMLParser.getData(inputStream)
					.get("Wechat").get("AppSecret");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return WXAppSecret;
	}
	
	/**
	 * Drops only the static reference; this object's fields and handler remain usable by anyone
	 * still holding it.
	 */
	public void clear(){
		instance = null;
	}

	public ApiRequestListener getLoginListener() {
		return loginListener;
	}

	public ShareFunction.ShareResultListener getShareListener() {
		return shareListener;
	}
}
