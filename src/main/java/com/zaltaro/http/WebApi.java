/*
 * Builds two tables of request URLs, production and test, indexed by action number. Each request
 * runs as an HttpApiTask on a new thread.
 */
package com.zaltaro.http;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server's address of each action; HttpApiTask takes API_URLS_TEST in test mode.
 */
public class WebApi {

	private static final String API_HOST = "https://api.sdk.example";
	private static final String PAY_HOST = "https://pay.example";
	private static final String SJ_HOST = "https://sj.sdk.example";
	public static final String TEST_HOST = "http://localhost:18765";

	/**
	 * Each path's position is its action number, as the trailing comments show. Inserting or
	 * removing an entry shifts every later action and breaks the fixed indexes 8, 9, 25 and 26
	 * tested below.
	 */
	private static final String[] API_PATHS = {
			"/api/Init",              // 0
			"/api/InitGet",           // 1
			"/api/Register",          // 2
			"/api/RegisterWithUser",  // 3
			"/api/TestPlay",          // 4
			"/api/Login",             // 5
			"/api/Unused6",           // 6
			"/api/BindAccount",       // 7
			"/sj/Open",               // 8
			"/sj/Reg",                // 9
			"/api/UserBindInfo",      // 10
			"/api/Unused11",          // 11
			"/api/BindAccountWithPhone", // 12
			"/api/Unused13",          // 13
			"/api/BindQQ",            // 14
			"/api/AuthenDownMessage", // 15
			"/api/Unused16",          // 16
			"/pay/GetOrder",          // 17
			"/pay/GetOrderSms",       // 18
			"/pay/GetOrder2",         // 19
			"/api/PhoneLoginRegister", // 20
			"/api/RegSmsCode",        // 21
			"/api/GetNickname",       // 22
			"/api/ChangeNickname",    // 23
			"/api/BindPhone",         // 24
			"/sns/oauth2/access_token", // 25
			"/sns/userinfo",          // 26
			"/pay/AgentGetState",     // 27
			"/pay/AgentBindUser",     // 28
			"/pay/GetWXPayOrder",     // 29
			"/api/LoginConfig",       // 30
	};

	public static final String[] API_URLS = new String[API_PATHS.length];
	public static final String[] API_URLS_TEST = new String[API_PATHS.length];

	static {
		for (int i = 0; i < API_PATHS.length; i++) {
			String host = API_HOST;
			// Host choice: 8 and 9 use the SJ host, 25 and 26 the WeChat API host, paths starting
			// /pay/ the pay host, and the rest the API host. For example, action 17,
			// /pay/GetOrder, goes to the pay host.
			if (i == 8 || i == 9) {
				host = SJ_HOST;
			} else if (i == 25 || i == 26) {
				host = "https://api.weixin.qq.com";
			} else if (API_PATHS[i].startsWith("/pay/")) {
				host = PAY_HOST;
			}
			API_URLS[i] = host + API_PATHS[i];
			// Every test URL, even the WeChat ones, points at the test host.
			API_URLS_TEST[i] = TEST_HOST + API_PATHS[i];
		}
	}

	public static ApiAsyncTask startThreadRequest(int action, ApiRequestListener listener,
			HashMap<String, Object> params, String appKey) {
		return start(new HttpApiTask(action, listener, params, appKey));
	}

	public static ApiAsyncTask startThreadRequest_new(int action, ApiRequestListener listener,
			ArrayList<Pair<String, String>> signParams, HashMap<String, String> normalParams) {
		return start(new HttpApiTask(action, listener, signParams, normalParams));
	}

	/**
	 * Starts a fresh thread for each request and returns the task, so it can be handed to a
	 * progress dialog for cancelling.
	 */
	private static ApiAsyncTask start(ApiAsyncTask task) {
		new Thread(task).start();
		return task;
	}
}
