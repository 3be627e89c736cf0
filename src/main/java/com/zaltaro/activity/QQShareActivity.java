/*
 * Shares a link or a single local image to QQ through the Tencent SDK and reports the outcome
 * twice: as an activity result and through a static ShareListener. onCreate reads the app id from
 * the ShareSDK.xml asset, creates the Tencent instance, copies fields out of the AppShare extra
 * and calls share at once. share builds the SDK bundle and starts the share. The SDK answers
 * through mIUiListener, either directly or via onActivityResult. setListener has to be called
 * before launch, because callback always calls callbackByListener.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltaro.bean.AppShare;
import com.zaltaro.common.AppXMLParser;
import com.zaltaro.common.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;

public class QQShareActivity extends BaseActivity {

	private static final String TAG = "QQShareActivity";

	private AppShare mAppShare;

	// qq分享
	private Tencent mTencent;
	private String qqAppId;
	// 分享类型type_image（分享单图）| type_website（分享网页）
	private String shareType;
	// 内容
	private String platform, content, title, url, imagePath;
	
	private IUiListener mIUiListener;
    /**
     * This field is static, so all instances share it. It is set through setListener and is not
     * passed in the intent.
     */
    private static ShareListener callbackListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		qqAppId  = getQQAppId(this);
		Log.d(TAG, "qqAppId="+qqAppId);
		// 用配置中的appid创建Tencent实例
		mTencent = Tencent.createInstance(qqAppId, this.getApplicationContext());
         	
		// 获取数据
		mAppShare = (AppShare) getIntent().getSerializableExtra("appshare");
		shareType = mAppShare.getShareType();
		platform = mAppShare.getPlatform();
		content = mAppShare.getContent();
		title = mAppShare.getTitle();
		url = mAppShare.getUrl();
		imagePath = mAppShare.getImagePath();
		// qq分享
		share();
	}

	public void share() {
		
		mIUiListener = new IUiListener() {
			@Override
			public void onComplete(Object o) {
				Log.d(TAG, "qqshare onComplete");
				callback(0, "success");
			}

			@Override
			public void onError(UiError uiError) {
				Log.d(TAG, "qqshare onError"+uiError.errorCode+","+uiError.errorMessage+","+uiError.errorDetail);
				callback(1, uiError.errorMessage);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "qqshare onCancel");
				callback(1, "cancel");
			}
		};
		
		// imageLocalUrl takes a path on the device, whereas the Qzone screen sends a list of
		// images instead.
		final Bundle bundle;
		bundle = new Bundle();
		// 分享的链接URL
		bundle.putString("targetUrl", url);
		// 分享的标题
		bundle.putString("title", title);
		// 分享时显示的本地图片路径
		bundle.putString("imageLocalUrl", imagePath);
		// 分享的消息摘要
		bundle.putString("summary", content);

		// 按分享类型设置req_type
		if ("type_website".equals(shareType)) {
			bundle.putInt("req_type", 1);
		} else if ("type_image".equals(shareType)) {
			bundle.putInt("req_type", 5);
		} else {
			// Any other shareType, including null, finishes at once with code 1 and never calls
			// the SDK.
			callback(1, "share params shareType error");
			return;
		}
		// 传递bundle到tencent方法
		mTencent.shareToQQ(QQShareActivity.this, bundle, mIUiListener);
	}

	/**
	 * 需要在分享调用的activity中覆写 onActivityResult 方法,
	 * 并在其中调用 Tencent.onActivityResultData 方法得到回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10103 is handed to the SDK, which then calls mIUiListener. Other
		// results are ignored.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
		} 
	}
	
	/**
	 * Code 0 means success and 1 means failure or cancel. The result is set before finish so the
	 * caller receives it, and the listener is then told as well.
	 */
	private void callback(int code, String msg) {
		Intent intent = new Intent();
		intent.putExtra("code", code);
		intent.putExtra("msg", msg);
		
		this.setResult(Activity.RESULT_OK, intent);
		
		finish();
		callbackByListener(code, msg);
	}
	
	public static void setListener(ShareListener listener) {
		callbackListener = listener;
	}

	private void callbackByListener(int code, String msg) {
		if (code == 0) {
			callbackListener.onSuccess("");
		} else {
			callbackListener.onFail(msg);
		}
	}
	
	/**
	 * Reads the AppId entry under QQ from the ShareSDK.xml asset. Any failure, such as a missing
	 * file or key, is printed and yields null.
	 */
	public static String getQQAppId(Context context) {
		String QQAppId = null;
		try {
			InputStream sdkxml = context.getAssets().open("ShareSDK.xml");
			QQAppId = AppXMLParser.getData(sdkxml).get("QQ").get("AppId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return QQAppId;
	}
}
