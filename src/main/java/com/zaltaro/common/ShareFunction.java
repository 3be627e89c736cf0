/*
 * Builds and launches share dialogs through ShareSDK's OnekeyShare, and also sends WeChat webpage
 * shares directly through the WeChat SDK. Each share overload initializes ShareSDK first, which
 * decides whether QQ and Sina Weibo stay visible. It then fills in the title, text, image and
 * links and shows the dialog. Dialog outcomes reach the caller through per-call callbacks. Results
 * of direct WeChat requests arrive later through shareCallBack, which reads the static
 * shareListener and currentPlatform left by the last share call. All state is static, so a newer
 * share call replaces the listener and platform that pending results are reported to.
 */
package com.zaltaro.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享接口 ShareFunction.java
 */
public class ShareFunction {

	  /**
	   * Listener of the most recent share call, read by shareCallBack; every share method
	   * overwrites it.
	   */
	  private static ShareResultListener shareListener;
	  
	  /**
	   * Cached WeChat app id, filled by getWXAppId from the ShareSDK.xml asset and reused while
	   * non-null.
	   */
	  private static String WXAppId = null;
	  
	  /**
	   * Platform name that shareCallBack reports; set by the platform-specific share overload and
	   * by WechatTimelineShare.
	   */
	  private static String currentPlatform = "";
	  
	  /**
	   * WeChat client that WechatTimelineShare sends through; assigned there or by init.
	   */
	  private static IWXAPI wxApi;
	  
	  /**
	   * Visibility of Sina Weibo and QQ in the dialog; these are only ever set to true, so once a
	   * platform qualifies it stays shown for the rest of the process.
	   */
	  private static boolean sinaShareEnable = false;
	  private static boolean qqShareEnable = false;
	  
	  /**
	   * Initializes ShareSDK with the application context. A platform is enabled when it exists
	   * and its id divided by 100 is not 2: id 24 gives 0 and enables it, while id 215 gives 2 and
	   * leaves it hidden.
	   */
	  private static void initShareSDK(Context context){
		  ShareSDK.initSDK(context.getApplicationContext());
		  Platform qq = ShareSDK.getPlatform(QQ.NAME);
		  Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		  if(qq!=null&&qq.getId()/100!=2)
			  qqShareEnable = true;
		  if(sina!=null&&sina.getId()/100!=2)
			  sinaShareEnable = true;
	  }
	  
	 

	/**
	 * 分享给多个地址
	 * 
	 * @param activity
	 *            动作源头的activity，一般为传当前的activity
	 * @param titleStr
	 *            分享的标题
	 * @param msgStr
	 *            分享的内容
	 * @param imgpathUrl
	 *            分享图片的地址,可用assets里的图片地址，也可用网络上的图片地址，也可用本地图片地址
	 * @param iconId
	 *            分享图标
	 * @param urls
	 *            分享中的连接地址,以平台名为键
	 * @param listener
	 *            分享回调函数
	 */
	public static void share(Activity activity, String titleStr,
			final String msgStr, String imgpathUrl, int iconId,
			final Map<String, String> urls, final ShareResultListener listener) {
		// Stored before the dialog opens so that shareCallBack also reaches this caller.
		shareListener = listener;
		initShareSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		if(!sinaShareEnable)
		    oks.addHiddenPlatform(SinaWeibo.NAME);
		if(!qqShareEnable)
			oks.addHiddenPlatform(QQ.NAME);

		// The image source is chosen in order: any path containing "http" is used as a remote URL,
		// a path starting with "asset" is copied out of the assets, and anything else is used only
		// if that file exists. A null path sets no image.
		if (imgpathUrl != null && imgpathUrl.contains("http")) {
			System.out.println("setImageUrl:" + imgpathUrl);
			oks.setImageUrl(imgpathUrl);
		} else if (imgpathUrl != null && imgpathUrl.startsWith("asset")) {
			try {
				// The text after the first slash names the asset, so "assets/img/a.png" opens
				// "img/a.png". It is copied to a fixed external-storage file so it can be passed
				// as a file path. On IOException no image is set and the share still proceeds.
				Utils.copyFile(activity.getAssets().open(imgpathUrl.substring(imgpathUrl.indexOf("/") + 1)), Environment.getExternalStorageDirectory() + "/examplegames/sdk_panda/shareIcon.png");
				oks.setImagePath(Environment.getExternalStorageDirectory() + "/examplegames/sdk_panda/shareIcon.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(imgpathUrl!=null){
			File file = new File(imgpathUrl);
			if(file.exists())
				oks.setImagePath(imgpathUrl);
		}
		// Silent mode and the default links apply to every platform; the customize callback below
		// replaces the links per platform.
		oks.setSilent(true);
		oks.setTitle(titleStr);
		oks.setText(msgStr);
		oks.setTitleUrl("http://www.game-portal.example");
		oks.setUrl("http://www.game-portal.example");

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Runs for each chosen platform. A non-empty urls entry keyed by the platform name
				// replaces both links. Sina Weibo also gets that link appended to its text, so
				// "Play now" with "u" becomes "Play now u". Other platforms get msgStr alone.
				String url = urls.get(platform.getName());
				if (url != null && !url.equals("")) {
					paramsToShare.setTitleUrl(url);
					paramsToShare.setUrl(url);
				}
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setText(url != null ? msgStr + " " + url : msgStr);
				} else
					paramsToShare.setText(msgStr);

			}
		});
		// Forwards dialog outcomes to the caller's listener with the platform name; errors carry
		// the throwable's message after a fixed prefix.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform pltf, int action, Throwable throwable) {
				listener.onError(pltf.getName(),
						"分享失败:" + throwable.getMessage());
			}

			@Override
			public void onComplete(Platform pltf, int action,
					HashMap<String, Object> data) {
				listener.onSuccess(pltf.getName());
			}

			@Override
			public void onCancel(Platform pltf, int action) {
				listener.onCancel(pltf.getName());
			}
		});
		oks.show(activity);

	}

	/**
	 * 分享单个地址
	 * 
	 * @param activity
	 *            动作源头的activity，一般为传当前的activity
	 * @param titleStr
	 *            分享的标题
	 * @param imgpathUrl
	 *            分享图片的地址,可用assets里的图片地址，也可用网络上的图片地址，也可用本地图片地址
	 * @param iconId
	 *            分享图标
	 * @param urlAndUserId
	 *            分享的链接地址
	 * @param listener
	 *            分享回调函数
	 */
	public static void share(Activity activity, String titleStr,
			final String msgStr, String imgpathUrl, int iconId,String urlAndUserId,
			final ShareResultListener listener) {
		shareListener = listener;
		initShareSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		if(!sinaShareEnable)
		    oks.addHiddenPlatform(SinaWeibo.NAME);
		if(!qqShareEnable)
			oks.addHiddenPlatform(QQ.NAME);

		// SSO is disabled for authorization, and text is set only when msgStr is non-null.
		oks.disableSSOWhenAuthorize();
		if (msgStr != null) {
			oks.setText(msgStr);
		}

		if (imgpathUrl != null && imgpathUrl.contains("http")) {
			System.out.println("setImageUrl:" + imgpathUrl);
			oks.setImageUrl(imgpathUrl);
		} else if (imgpathUrl != null && imgpathUrl.startsWith("asset")) {
			try {
				Utils.copyFile(activity.getAssets().open(imgpathUrl.substring(imgpathUrl.indexOf("/") + 1)), Environment.getExternalStorageDirectory() + "/examplegames/sdk_panda/shareIcon.png");
				oks.setImagePath(Environment.getExternalStorageDirectory() + "/examplegames/sdk_panda/shareIcon.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(imgpathUrl!=null){
			File file = new File(imgpathUrl);
			if(file.exists())
				oks.setImagePath(imgpathUrl);
		}
		
		oks.setTitle(titleStr);
		// A null urlAndUserId falls back to the default portal link for both the title link and
		// the content link.
		if (urlAndUserId != null) {
			oks.setTitleUrl(urlAndUserId);
		} else
			oks.setTitleUrl("http://www.game-portal.example");
		if (urlAndUserId != null) {
			oks.setUrl(urlAndUserId);
		} else
			oks.setUrl("http://www.game-portal.example");
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform pltf, int action, Throwable throwable) {
				// Errors from this overload report the action code instead of the throwable's
				// message.
				listener
						.onError(pltf.getName(), "分享失败:" + action);
			}

			@Override
			public void onComplete(Platform pltf, int action,
					HashMap<String, Object> data) {
				listener.onSuccess(pltf.getName());
			}

			@Override
			public void onCancel(Platform pltf, int action) {
				listener.onCancel(pltf.getName());
			}
		});
		oks.setSilent(true);
		oks.show(activity);

	}



	/**
	 * 传指定平台名的分享接口
	 * 
	 * @param activity
	 *            动作源头的activity，一般为传当前的activity
	 * @param titleStr
	 *            分享标题
	 * @param imgpathUrl
	 *            分享图片的本地地址或网络地址
	 * @param urlAndUserId
	 *            分享链接
	 * @param platform
	 *            平台名
	 * @param listener
	 *            分享回调函数
	 */
	public static void share(final Activity activity, String titleStr,
			 String msgStr, String imgpathUrl, String urlAndUserId,
			final String platform, final ShareResultListener listener) {
		// Recorded first so that shareCallBack can report this platform.
		currentPlatform = platform;
		initShareSDK(activity);
		// For the two WeChat platforms, checks that WeChat is installed and supports the API
		// before anything opens. If not, a toast is posted to the main looper so this method may
		// run off the UI thread, the listener gets an error at once, and no dialog is shown. The
		// local wxApi shadows the static field, which stays unchanged.
		if(platform.equals(Wechat.NAME)||platform.equals(WechatMoments.NAME)){
			IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, null);
			if(!(wxApi.isWXAppInstalled()&&wxApi.isWXAppSupportAPI())){
				new Handler(Looper.getMainLooper()).post(new Runnable() {				
					@Override
					public void run() {
						Toast.makeText(activity.getApplicationContext(), "微信未安装或版本太低", Toast.LENGTH_LONG).show();						
					}
				});
				
				listener.onError(platform, "微信未安装或版本太低");
				return;
			}
		}
		
		OnekeyShare oks = new OnekeyShare();
		if(!sinaShareEnable)
		    oks.addHiddenPlatform(SinaWeibo.NAME);
		if(!qqShareEnable)
			oks.addHiddenPlatform(QQ.NAME);

		oks.disableSSOWhenAuthorize();
		if (msgStr != null) {
			oks.setText(msgStr);
		}
		if (imgpathUrl != null && imgpathUrl.contains("http")) {
			System.out.println("setImageUrl:" + imgpathUrl);
			oks.setImageUrl(imgpathUrl);
		} else if (imgpathUrl != null && imgpathUrl.startsWith("asset")) {
			try {
				Utils.copyFile(activity.getAssets().open(imgpathUrl.substring(imgpathUrl.indexOf("/") + 1)), Environment.getExternalStorageDirectory() + "/examplegames/sdk_panda/shareIcon.png");
				oks.setImagePath(Environment.getExternalStorageDirectory() + "/examplegames/sdk_panda/shareIcon.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(imgpathUrl!=null){
			File file = new File(imgpathUrl);
			if(file.exists())
				oks.setImagePath(imgpathUrl);
		}
		oks.setTitle(titleStr);
		if (urlAndUserId != null) {

			oks.setTitleUrl(urlAndUserId);

		} else
			oks.setTitleUrl("http://www.game-portal.example");
		if (urlAndUserId != null) {
			oks.setUrl(urlAndUserId);
		} else
			oks.setUrl("http://www.game-portal.example");
		// The static listener is stored only after the WeChat check, so a failed check leaves the
		// previous listener in place.
		shareListener = listener;
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform pltf, int action,
					Throwable throwable) {
				System.out.println("shareError:" + throwable.toString());
				listener.onError(pltf.getName(), "分享失败:" + throwable.getMessage());
			}

			@Override
			public void onComplete(Platform pltf, int action,
					HashMap<String, Object> data) {
				listener.onSuccess(pltf.getName());
				System.out.println("shareonComplete:" + action);

			}

			@Override
			public void onCancel(Platform pltf, int action) {
				listener.onCancel(pltf.getName());
				System.out.println("shareCancel:" + action);
			}
		});
		oks.setSilent(true);
		// Targets the named platform directly.
		oks.setPlatform(platform);
		oks.show(activity);
	}

	/**
	 * 微信分享接口(带参数，第一个参数是已经初始化了的微信Api实例)
	 * 
	 * @param api
	 *            微信Api实例
	 * @param url
	 *            分享链接
	 * @param title
	 *            分享标题
	 * @param desc
	 *            分享内容
	 * @param picPath
	 *            分享图标
	 * @param shareType
	 *            分享到哪里去 微信好友:session, 微信朋友圈:timeline
	 */
	public static void WechatTimelineShare(IWXAPI api, String url,
			String title, String desc, String picPath,String shareType,
			ShareResultListener listener) {
		// Any shareType other than "timeline" is reported as the Wechat friends platform when the
		// result comes back through shareCallBack.
		currentPlatform = "timeline".equals(shareType) ? WechatMoments.NAME : Wechat.NAME;
		wxApi = api;
		shareListener = listener;
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webObj;
		msg.title = title;
		msg.description = desc;
		// The thumbnail is decoded from picPath on the calling thread.
		msg.setThumbImage(BitmapFactory.decodeFile(picPath));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request as its transaction.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		Log.i("ShareFunction","shareType=" + shareType);
		// Only "session" and "timeline" pick a scene; any other value sends the request without
		// setting one.
		if ("session".equals(shareType)) {
			Log.i("ShareFunction","session");
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if ("timeline".equals(shareType)) {
			Log.i("ShareFunction","timeline");
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else{
			Log.i("ShareFunction","shareType_else");
		}
		Log.i("ShareFunction","before_sendReq");
		wxApi.sendReq(req);
		Log.i("ShareFunction","after_sendReq");
	}

	/**
	 * Creates the static client from the application context and registers it under the id
	 * returned by getWXAppId.
	 */
	private static void init(Context context) {
		wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
				WXAppId, true);
		wxApi.registerApp(getWXAppId(context));
	}

	/**
	 * Reads the AppId under the Wechat section of the ShareSDK.xml asset via AppXMLParser. Any
	 * failure, including a missing asset or section, is printed and returns null. Because only
	 * non-null values are cached, the file is read again on the next call.
	 */
	public static String getWXAppId(Context context) {
		if (WXAppId != null)
			return WXAppId;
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
	 * Maps a result string from a direct WeChat request: "success" and "cancel" go to their
	 * callbacks, and any other text is passed on as the error message. Every case reports
	 * currentPlatform, and nothing happens when no listener has been stored.
	 */
	public static void shareCallBack(String message) {
		if (shareListener != null) {
			if (message.equals("success")) {
				shareListener.onSuccess(currentPlatform);
			} else if (message.equals("cancel")) {
				shareListener.onCancel(currentPlatform);
			} else {
				shareListener.onError(currentPlatform, message);
			}
		}
	}

	/**
	 * Receives share outcomes; the first argument is the platform name, and onError adds a
	 * message.
	 */
	public interface ShareResultListener {
		public abstract void onSuccess(String string);

		public abstract void onCancel(String string);

		public abstract void onError(String string, String message);
	}

}
