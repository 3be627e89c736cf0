/*
 * Receives WeChat's callbacks for login and share requests and passes the results to the login and
 * share helpers. onCreate reads the WeChat app id from an XML asset, builds and registers the API
 * object, then hands it the launching intent. onNewIntent does the same for later intents, so it
 * relies on api having been set in onCreate. onResp branches on the response type: auth results go
 * to WeChatLogin, share results to WeChatShare, and the activity finishes after either.
 */
package com.seltedor.fivestaryyb.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltaro.common.AppXMLParser;
import com.zaltaro.common.WeChatLogin;
import com.zaltaro.common.WeChatShare;
import com.zaltaro.http.ApiRequestListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private String TAG = "WXEntryActivity";
	
	private IWXAPI api;
	
	private String AppId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // If the asset or its entries are missing, this is null, and that null is passed on to
	    // createWXAPI and registerApp.
	    AppId = getWXAppId(getApplicationContext());
		api = WXAPIFactory.createWXAPI(getApplicationContext(), AppId, true);
		api.registerApp(AppId);
		// handleIntent delivers the response to onResp on this activity.
		api.handleIntent(getIntent(), this);
		setVisible(false);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent rather than the launching one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		Log.i(TAG, "resp.getType():"+ resp.getType());
		Log.i(TAG, "微信回调");
		
		// Looked up before branching; it may be null, so each use below is guarded.
		ApiRequestListener loginListener = WeChatLogin.getInstance(this).getLoginListener();
		// 1: COMMAND_SENDAUTH (login), 2: COMMAND_SENDMESSAGE_TO_WX (share)
		if (resp.getType() == 1) {
			Log.i(TAG, "resp.getType():"+ "COMMAND_SENDAUTH");
			SendAuth.Resp SAresp = (SendAuth.Resp) resp;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Log.i(TAG, "onResp:"+ "COMMAND_SENDAUTH:" + "ErrCode.ERR_OK");
				// Only a successful auth passes the returned code on to be exchanged for a token.
				WeChatLogin.getInstance(this).httpGetTokenByCode(SAresp.code);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Log.i(TAG, "onResp:"+ "COMMAND_SENDAUTH:" + "ErrCode.ERR_USER_CANCEL");
				// User cancel and any other error both report code 1.
				if (null != loginListener) 
					loginListener.onError(1);
			} else {
				Log.i(TAG, "onResp:"+ "COMMAND_SENDAUTH:" +"else");
				if (null != loginListener)
					loginListener.onError(1);
			}
			finish();
		} else if(resp.getType() == 2){
			Log.i(TAG, "COMMAND_SENDMESSAGE_TO_WX");
			WeChatShare.wxCallback((SendMessageToWX.Resp) resp);
			finish();
		}
	}
	
	public static String getWXAppId(Context context){
		String WXAppId = null;
		Map<String, String> WXMap;
		
		try {
			InputStream sdkxml = context.getAssets().open("ShareSDK.xml");
			 // If there is no "Wechat" section, WXMap is null and the next line throws; the catch
			 // then leaves WXAppId null.
			 WXMap = AppXMLParser.getData(sdkxml).get("Wechat");
			 WXAppId = WXMap.get("AppId");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return WXAppId;
	}
}
