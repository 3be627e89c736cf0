/*
 * Singleton that sends a prepaid order to the WeChat app through its open SDK. pay() creates and
 * registers an IWXAPI for the order's app id. If the app is missing or too old, it shows a toast
 * and returns false. Otherwise it fills a PayReq from the server-supplied pay info, marks itself
 * paying and sends the request. The handle and the pay info are kept for getApi and getOrderId.
 */
package com.zaltaro.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.zaltaro.bean.WeChatPayInfo;
import com.zaltaro.http.ApiAsyncTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeChatPay {
	
	public static final String		TAG				 = "WeChatPay";
	public static final String		PAYCLASS_WECHAT	 = "weixin";
	private static WeChatPay		instance		 = null;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI					api;

	private String					wxAppId;
	private String					mchId = "";
	private boolean					isPaying;
	private WeChatPayInfo			weChatPayInfo	 = null;
	public static final String		WECHAT_PKG_NAMG	 = "com.tencent.mm";
	private ApiAsyncTask			task;
	private Activity				activity;
	
	private WeChatPay() {

	}

	public static WeChatPay getInstance() {
		if (instance == null) {
			instance = new WeChatPay();
		}

		return instance;
	}
	
	/**
	 * Set true just before a request is sent; Pay.callback2GameWechat sets it back to false.
	 */
	public boolean isPaying() {
		return isPaying;
	}

	public void setPaying(boolean isPaying) {
		this.isPaying = isPaying;
	}
	
	public IWXAPI getApi() {
		return api;
	}
	
	/**
	 * Reads the order from the last pay() call; weChatPayInfo is null before any call.
	 */
	public String getOrderId() {
		return weChatPayInfo.getOrderInfo().getOrderId();
	}

	public boolean pay(Activity activity, WeChatPayInfo weChatPayInfo) {
		this.weChatPayInfo = weChatPayInfo;
		Log.i(TAG, "weChatPayInfo:" + weChatPayInfo);
		// Creates a new handle on every call, replacing the one getApi returns.
		api = WXAPIFactory.createWXAPI(activity, weChatPayInfo.getAppid(), true);
		api.registerApp(weChatPayInfo.getAppid());
		this.activity = activity;

		if(!api.isWXAppInstalled()||!api.isWXAppSupportAPI()){
			Toast.makeText(activity, "没有安装微信或版本太低", Toast.LENGTH_SHORT).show();
			return false;
		}

		PayReq req = new PayReq();
		req.appId = weChatPayInfo.getAppid();
		req.partnerId = weChatPayInfo.getPartnerId();

		req.prepayId = weChatPayInfo.getPrepayId();
		// Fixed package value; the other request fields and the sign are taken as is from the pay
		// info.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = weChatPayInfo.getNonceStr();
		req.timeStamp = weChatPayInfo.getTimeStamp();

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = weChatPayInfo.getSign();

		isPaying = true;
		api.sendReq(req);

		return true;
	}
}
