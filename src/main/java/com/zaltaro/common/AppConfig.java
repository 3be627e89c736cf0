/*
 * Holds the app's process-wide settings in one lazily created instance and offers static helpers
 * for toasts, input errors and Handler messages. init stores the Context in the static appContext
 * and loads saved values from the "app_params" preference group through Seference; each setter
 * updates its field and writes it back to that group. Network code passes results to
 * requestSuccess or requestFail, which turn them into Handler messages whose what is one of the
 * FLAG_ or ACTION_ codes below.
 */
package com.zaltaro.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {

	/**
	 * Set by init; showMyToast(String) and LocationUtil read it, so they need init to have run.
	 */
	public static Context appContext;

	private Seference seference;
	/**
	 * These starting values hold only until init replaces them with saved preferences.
	 */
	private String access_token = "";
	private int appId = 1234;
	private String appKey = "";
	private String source = "test"; 

	/**
	 * init reloads spreader and userType, but partner and openVoucherashx keep these values.
	 */
	private String spreader = "SDK";
	private String userType = "0";
	private String partner = "lk";
	private String openVoucherashx = "";

	private static AppConfig singleton = null;
	
	public boolean isFirst = true;
	
	/**
	 * Codes that sendData puts in Message.what for the receiving Handler to switch on.
	 */
	public static final int FLAG_POPWINDOW = 1;
	public static final int FLAG_REQUEST_SUCCESS =2;
	public static final int FLAG_REQUEST_FAILED = 3;
	public static final int FLAG_AUTO_LOGIN = 4;
	public static final int FLAG_AUTO_LOGIN_HTTP = 5;
	public static final int FLAG_TEST_PLAY = 6;
	public static final int FLAG_YEEPAYWITHCARD = 7;
	public static final int FLAG_YEEPAYQUICK = 8;
	public static final int FLAG_UNIONPAY = 9;
	public static final int FLAG_ALIPAYWAP = 10;
	public static final int FLAG_SMS = 11; 
	public static final int ACTION_ALIPAY_WAP = 12;
	public static final int ACTION_YEEPAY_WAP = 13;
	public static final int FLAG_WAIT = 14;
	public static final int FLAG_DISPLAY_TIPS = 15;
	public static final int FLAG_REGISTER_BY_TEL = 16;
	public static final int FLAG_CLOSE_PAGE = 17;
	public static final int FLAG_CHARGE_CONFIG = 18;
	public static final int FLAG_CHECK_CODE = 19;
	public static final int FLAG_BIND_PHONE = 20;
	public static final int FLAG_BIND_QQ = 21;
	public static final int FLAG_PAY_RESULT = 22;
	public static final int FLAG_SHARE = 23;
	public static final int FLAG_SHOW_LOGIN_VIEW = 24;
	public static final int FLAG_LOGIN_OR_REGISTER = 25;
	public static final int GET_VERIFICATE_CODE = 26;
	public static final int FLAG_GET_NICKNAME_SUCCESS = 27;
	public static final int FLAG_CODE_ERROR_SHOW_TOAST = 28;
	public static final int FLAG_LOGIN_CONFIG = 29;
	
	/**
	 * These reuse 22 and 23, the values of FLAG_PAY_RESULT and FLAG_SHARE, so a Handler sees each
	 * pair as the same code.
	 */
	public static final int FLAG_ALIPAYSDK = 22;
	public static final int ACTION_ALIPAY_SDK = 23;
	
	private AppConfig() {
		
	}

	public static AppConfig getInstance() {
		if (singleton == null) {
			// Created on the first call; later calls return this same object.
			singleton = new AppConfig();
		}
		return singleton;
	}

	public void init(Context context) {
		appContext = context;
		// Setters persist through seference, so any setter called before init throws
		// NullPointerException.
		seference = new Seference(context);
		try {
			// A value parseInt rejects, null included, sets appId to 0.
			appId = Integer.parseInt(seference.getPreferenceData("app_params", "appId"));
		} catch (Exception e) {
			appId = 0;
		}
		appKey = seference.getPreferenceData("app_params", "appKey");
		access_token = seference.getPreferenceData("app_params", "access_token");
		source = seference.getPreferenceData("app_params", "source");
		spreader = seference.getPreferenceData("app_params", "spreader");
		// Only spreader is guarded against null; the other strings keep whatever getPreferenceData
		// returns.
		if (spreader == null)
			spreader = "";
		userType = seference.getPreferenceData("app_params", "usertype_1");
		try {
			// parseBoolean gives true only for "true" in any letter case; null or other text gives
			// false.
			isTest = Boolean.parseBoolean(seference.getPreferenceData("app_params", "is_test"));
		} catch (Exception e) {
			isTest = false;
		}
	}

	public void reset(Context context) {

	}

	public Map<String, String> tempMap = new HashMap<String, String>();
	public Map<String, String> loginMap = new HashMap<String, String>();

	/**
	 * Overwrites the same four keys each call, so loginMap keeps only the latest login.
	 */
	public void saveMap(String user, String pwd, String userType, String phoneNumber) {
		loginMap.put("user", user);
		loginMap.put("pwd", pwd);
		loginMap.put("userType", userType);
		loginMap.put("phoneNumber", phoneNumber);
	}

	public String getOpenVoucherashx() {
		return openVoucherashx;
	}

	public void setOpenVoucherashx(String openVoucherashx) {
		this.openVoucherashx = openVoucherashx;
	}

	public String getSpreader() {
		return spreader;
	}

	public void setSpreader(String spreader) {
		this.spreader = spreader;
		seference.savePreferenceData("app_params", "spreader", spreader);
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
		seference.savePreferenceData("app_params", "access_token", access_token);
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
		// Stored as text, e.g. 1234 becomes "1234", which init parses back.
		seference.savePreferenceData("app_params", "appId",  appId+"");
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
		seference.savePreferenceData("app_params", "appKey", appKey);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
		seference.savePreferenceData("app_params", "source", source);
	}

	private boolean isTest = false;

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
		seference.savePreferenceData("app_params", "is_test", String.valueOf(isTest));
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
		seference.savePreferenceData("app_params", "usertype_1", userType);
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
		seference.savePreferenceData("app_params", "partner", partner);
	}

	/**
	 * Resets memory only; the saved preferences stay, so a later init restores appId, appKey,
	 * source, spreader and access_token. userType, partner and isTest are left unchanged.
	 */
	public void clearCache() {
		tempMap.clear();
		loginMap.clear();
		isFirst = true;
		appId = 0;
		appKey = "";
		source = "";
		spreader = "";
		access_token = "";
	}
	
	
	/**
	 * 自定以位置
	 * @param context
	 * @param userName
	 * @param x
	 * @param y
	 * @param duration
	 */
	public static void showMyToast(Context context, String userName, int x,
			int y, int duration) {
		MyToast toast = new MyToast(context);
		toast.makeText(userName, duration);
		// Gravity.TOP | Gravity.CENTER_HORIZONTAL
		int mGravity = 49;
		// x and y shift the toast from that top-center anchor.
		toast.setGravity(mGravity, x, y);
		toast.show();
	}
	
	/**
	 * 输入错误提示设置
	 * @param context
	 * @param editText
	 * @param text
	 */
	public static void Error(Context context,EditText editText,String text){
		// Looks up the color resource named "black" at run time and spans the whole message with
		// it.
		int ecolor = context.getResources().getColor(Utils.getResourceIdByName(context.getPackageName(), "color", "black")) ;
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
		ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
		// Focus comes first so the error popup appears on this field.
		editText.requestFocus();
		editText.setError(ssbuilder);
	}
	
	/**
	 * 网络请求成功
	 * @param data
	 * @param helper
	 * @param flag
	 */
	public static void requestSuccess(Object data,Handler helper,int flag){
		// A null result becomes FLAG_REQUEST_FAILED with fixed text, so the handler gets either
		// flag or that failure code.
		if(data!=null){
			sendData(flag,data,helper);
		}else{
			sendData(FLAG_REQUEST_FAILED,"获取失败",helper);
		}
	}
	
	/**
	 * 网络请求失败
	 * @param reason
	 * @param helper
	 */
	public static void requestFail(String reason,Handler helper){
				sendData(FLAG_REQUEST_FAILED,reason,helper);
	}
	
	/**
	 * 发送消息
	 * @param what
	 * @param data
	 * @param handler
	 */
	public static void sendData(int what,Object data,Handler handler){
		// obtainMessage binds the message to handler, so sendToTarget queues it on that handler's
		// thread; handler must not be null.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = data;
		msg.sendToTarget();
	}
	
	/**
	 * 内容信息
	 * 
	 * @param userName
	 *            内容信息
	 */
	public static void showMyToast(String userName) {
		// Uses appContext, so init must have run.
		MyToast toast = new MyToast(appContext);
		toast.makeText(userName, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * @param context
	 * @param userName
	 * @param duration
	 */
	public static void showMyToast(Context context, String userName, int duration) {
		MyToast toast = new MyToast(context);
		toast.makeText(userName, duration);
		toast.show();
	}
	
	 public static void showToast(Context context, String content) {  
	        if (context != null) {  
	            final Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);  
	            toast.show();  
	            // Shown as LENGTH_LONG but cancelled after 1000 ms, so it stays up about one
	            // second; the no-argument Handler binds to the calling thread's Looper, so call
	            // this from a thread that has one, such as the main thread.
	            Handler handler = new Handler();  
	            handler.postDelayed(new Runnable() {  
	                @Override  
	                public void run() {  
	                    toast.cancel();  
	                }  
	            }, 1000);  
	        }  
	    }


	public static boolean isToallDisplay = true;
	public static boolean isSuccessDisplay = true;
	public static boolean isFailDisplay = true;
	public static String qqBindDate = "";
	
}
