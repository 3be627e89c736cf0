/*
 * Signs a player in for the game SDK and hands the outcome back to the caller through setResult
 * with AppSdk.LOGIN_RESULT_CODE. onCreate reads an AppLogin from the intent. It then either jumps
 * straight to the login path named by "loginButton", or inflates a per-game layout picked by the
 * GAME_NAME meta-data and logs in with passed-in or locally saved accounts. The account,
 * phone-code, trial and login-config requests all post their results to the shared handler, which
 * routes each message code to a detail method that saves credentials and reports back. WeChat
 * logins skip the server here and return a signed JSON string through callback. The partner field
 * records which account type is in flight, and it decides which stored credentials a success saves
 * and which last-login tag is written.
 */
package com.zaltaro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltaro.bean.AppLogin;
import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.bean.LoginConfigResp;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.bean.RegOrLoginResp;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.KeyboardUtil;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.common.WeChatLogin;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every button in one onClick. The buttons are told apart by resource IDs looked up by
 * name at runtime, so the same code works with each game's layout.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private View loginLayout;
	private Button btnTryOrLogin;
	private Button btnGetCode;
	private Button cancelBtn;
	private EditText phoneEdit;
	private EditText codeEdit;
	/**
	 * Panel of login choices. It stays null when onCreate takes the WECHAT, TRY_PLAY or AUTO_LOGIN
	 * branch (no content view is set) or the PHONE branch (only initLoginLayout runs), which is
	 * why most paths check it for null before showing it.
	 */
	private View chooseLayout;
	// 0为调用外部登录窗口2登录
	private final static int REQUESTCODE_USER_PWD_LOGIN = 0;

	/**
	 * Partner codes compared against AppConfig's partner and the "Partner" launch parameter; trial
	 * accounts use the literal "test" instead of a constant.
	 */
	public static final String PARTNER_LK = "lk";
	public static final String PARTNER_WEIXIN = "weixin";
	public static final String PARTNER_WEIBO = "sina";
	public static final String PARTNER_QQ = "qq";

	/**
	 * True only when loginType is not "direct" and Partner is "lk"; onCreate then tries saved
	 * accounts instead of the launch credentials. The code calls equals on both parameter values,
	 * so the AppLogin must carry them.
	 */
	private boolean needShow() {
		return !appLogin.getParam("loginType").equals("direct") ? appLogin
				.getParam("Partner").equals(PARTNER_LK) : false;
	}

	private AppLogin appLogin;
	/**
	 * While true, the autoTestPlay loop keeps posting countdown ticks; it is cleared by the login
	 * button, the back key and the handler once the countdown reaches zero.
	 */
	private boolean flag = true;// 标记是否需要停止试玩倒计时
	// layout 2
	private Button wxStyle2Btn;
	private Button phoneStyle2Btn;
	private Button testplayBtn;
	private Button qqStyle2Btn;
	private Button userStyle2Btn;

	/**
	 * Credentials of the platform ("lk") account, filled from saved preferences, launch arguments
	 * or a phone registration; loginNow sends them and dataDetail's LK branch saves them.
	 */
	private String userName = "";
	private String userPwd = "";
	private String phoneNumber = "";
	/**
	 * Trial countdown in ticks. Each FLAG_AUTO_LOGIN tick decrements it; ticks at 15 to 10 change
	 * nothing visible, 9 to 1 show the number on the login button, and the tick that sees 0 starts
	 * the trial login and stops the loop.
	 */
	private int countdown = 15;

	/**
	 * Login type in flight. It must agree with AppConfig's partner, since startHttp sends
	 * AppConfig's value while dataDetail branches on this field.
	 */
	private String partner = PARTNER_LK;
	private String loginBtnStr;
	private ApiAsyncTask testPlayTask;
	private KeyboardUtil mKeyboardUtil;

	/**
	 * Keeps the SMS cooldown thread from detailCode running; cleared after 60 ticks, on a code
	 * request error and in onDestroy.
	 */
	private boolean codeFlag;
	/**
	 * Task handle shared by the account, phone and code requests; each new request overwrites it
	 * before it is passed to showProgress.
	 */
	private ApiAsyncTask loginTask;
	/**
	 * Seconds elapsed since the SMS code was sent; the get-code button shows 60 minus this value.
	 */
	private int codeCD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry an AppLogin under "appLogin"; almost every method later reads
		// parameters from it.
		appLogin = (AppLogin) getIntent().getSerializableExtra("appLogin");
		// Partner and spreader go into the AppConfig singleton first, because startHttp and the
		// JSON builders read them from there rather than from appLogin.
		AppConfig.getInstance().setPartner(appLogin.getParam("Partner"));
		// 设置推广人参数
		AppConfig.getInstance().setSpreader(appLogin.getParam("Spreader"));

		// A non-empty value forces a single login path and skips the per-game layouts.
		loginBtnStr = appLogin.getParam("loginButton");

		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 根据人为指定按钮显示登录方式
		if (!TextUtils.isEmpty(loginBtnStr)) {
			// The value is parsed as a decimal int, so a non-numeric loginButton throws
			// NumberFormatException here.
			int loginWay = Integer.parseInt(loginBtnStr);
			switch (loginWay) {
			// No content view is set on this path; weixinLogin either returns the saved WeChat
			// account at once or launches WeChat.
			case AppSdk.LoginButton.WECHAT:
				weixinLogin();
				break;
			// Uses the dizhu layout but binds only the phone panel, so chooseLayout and the
			// style-2 buttons stay null.
			case AppSdk.LoginButton.PHONE:
				// 显示login layout
				setContentView(Utils.getResourceIdByName(getPackageName(),
						"layout", "app_login_dizhu"));
				initLoginLayout();
				loginLayout.setVisibility(View.VISIBLE);
				break;
			// Starts a trial login request without showing any layout.
			case AppSdk.LoginButton.TRY_PLAY:
				testPlay();
				break;

			// Runs CheckUser with phoneEdit still null, which is why CheckUser checks it before
			// prefilling the number.
			case AppSdk.LoginButton.AUTO_LOGIN:
				// 已保存账号登录
				CheckUser();
				break;
			// An unmatched number does nothing, leaving the activity open without content.
			default:
				break;
			}

		} else {
			// The "dizhu" check is case-sensitive while the other names ignore case; any unknown
			// or missing name falls back to the douniu layout bound by initPageDizhu.
			String gameName = Utils.getMetaDataString(this, "GAME_NAME");
			if ("dizhu".equals(gameName)) {
				setContentView(Utils.getResourceIdByName(getPackageName(),
						"layout", "app_login_dizhu"));
				initPageDizhu();
			} else if ("dezhou".equals(gameName)) {
				setContentView(Utils.getResourceIdByName(getPackageName(),
						"layout", "app_login_dezhou"));
				initPageDezhou();
			} else if ("douniu".equalsIgnoreCase(gameName)) {
				setContentView(Utils.getResourceIdByName(getPackageName(),
						"layout", "app_login_douniu"));
				initPageDizhu();
			} else if ("majiang".equalsIgnoreCase(gameName)) {
				setContentView(Utils.getResourceIdByName(getPackageName(),
						"layout", "app_login_majiang"));
				initPageMajiang();
			} else if ("fivestar".equalsIgnoreCase(gameName)) {
				setContentView(Utils.getResourceIdByName(getPackageName(),
						"layout", "app_login_fivestar"));
				initPageFiveStar();
			} else {
				setContentView(Utils.getResourceIdByName(getPackageName(),
						"layout", "app_login_douniu"));
				initPageDizhu();
			}
			// Re-binds the phone panel views and listeners; for the majiang layout this is what
			// sets phoneEdit, codeEdit and the code buttons, since initPageMajiang binds only the
			// choice panel.
			initLoginLayout();
			// Both panels start hidden, so nothing shows until a login fails, the login config
			// arrives or the user navigates.
			loginLayout.setVisibility(View.GONE);
			chooseLayout.setVisibility(View.GONE);
			// Without needShow the launch credentials are used directly; with it, CheckUser
			// resumes the last saved account or offers the choice panel.
			if (!needShow()) {
				loginByArgs();
			} else {
				// 尝试用本地保存的账号直接登录
				CheckUser();

			}

		}

		
	}

	/**
	 * 读取登录方式配置信息
	 */
	private void startLoginConfig() {
		// Sends the spreader and app version to fetch which login choices to offer. Success
		// reaches detailLoginConfig through FLAG_LOGIN_CONFIG. On error the choice panel is shown
		// as is, with button visibility left as the meta-data set it, and runOnUiThread keeps that
		// view change on the main thread.
		String spreader = AppConfig.getInstance().getSpreader();
		String version = getVersionName(this);
		ApiSdk.get().startLoginConfig(spreader, version,
				new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_LOGIN_CONFIG);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								chooseLayout.setVisibility(View.VISIBLE);
							}
						});

					}
				});
		showProgress("请稍等...", false, loginTask);
	}

	/**
	 * Returns the installed versionName, or "" when the package lookup fails and packageInfo stays
	 * null.
	 */
	public String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 当找不到包名时
			e.printStackTrace();
		}
		return packageInfo == null ? "" : packageInfo.versionName;
	}

	/**
	 * 初始化login layout
	 */
	private void initLoginLayout() {
		// Binds the phone-number and code panel and wires its three buttons; it can run after an
		// initPage method and simply re-finds the same views.
		loginLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_layout"));

		phoneEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "user"));
		codeEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "et_code"));
		btnTryOrLogin = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_tryorlogin"));
		btnGetCode = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_get_code"));
		cancelBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_cancel"));
		// Places the cursor after any number already in the field.
		phoneEdit.setSelection(phoneEdit.getText().toString().length());

		btnTryOrLogin.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}

	/**
	 * 外部参数登陆（当外部传入有效参数，直接用参数登陆，不显示平台登陆窗口）
	 */
	private void loginByArgs() {
		// Partner comes from AppConfig, which onCreate set from the "Partner" parameter.
		partner = AppConfig.getInstance().getPartner();
		// For qq, lk and test the launch credentials are copied into that partner's fields so
		// dataDetail can save them after a successful login; other partners skip this and are
		// reported without saving.
		if (partner.equals(PARTNER_QQ)) {
			userNameQQ = appLogin.getParam("UserName");
			userPwdQQ = appLogin.getParam("Password");
		} else if (partner.equals(PARTNER_WEIXIN)) {
			// WeChat launch credentials are not checked with the server here: a signed JSON is
			// built and returned at once, and callback finishes the activity.
			userNameWX = appLogin.getParam("UserName");
			userPwdWX = appLogin.getParam("Password");
			buildLkLoginParamsJsonStr();
			callback(loginParamsJsonStr);
			return;
		} else if (partner.equals(PARTNER_LK)) {
			userName = appLogin.getParam("UserName");
			userPwd = appLogin.getParam("Password");
		} else if (partner.equals("test")) {
			userNameTest = appLogin.getParam("UserName");
			userPwdTest = appLogin.getParam("Password");
		}
		startHttp(appLogin.getParam("UserName"), appLogin.getParam("Password"));
	}

	/**
	 * 五星
	 */
	private void initPageFiveStar() {
		// Binds both panels for the five-star layout. Each style-2 button is shown only when its
		// meta-data value is exactly "on", and the code calls equals on each value, so all four
		// keys must be present in the manifest.
		loginLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_layout"));

		phoneEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "user"));
		codeEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "et_code"));
		btnTryOrLogin = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_tryorlogin"));
		btnGetCode = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_get_code"));

		chooseLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_choose_layout"));
		wxStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_wx_style_2"));
		phoneStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_phone_style_2"));
		testplayBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_testplay_style_2"));
		userStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_user_style_2"));
		cancelBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_cancel"));

		// 登入方式显示控制
		String wx = Utils.getMetaDataString(LoginActivity.this, "WX_LOGIN");
		String phone = Utils.getMetaDataString(LoginActivity.this,
				"PHONE_LOGIN");
		String tryPlay = Utils.getMetaDataString(LoginActivity.this,
				"TRY_PLAY_LOGIN");
		String user = Utils.getMetaDataString(LoginActivity.this, "USER_LOGIN");
		if (user.equals("on")) {
			userStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			userStyle2Btn.setVisibility(View.GONE);
		}
		if (phone.equals("on")) {
			phoneStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			phoneStyle2Btn.setVisibility(View.GONE);
		}
		if (wx.equals("on")) {
			wxStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			wxStyle2Btn.setVisibility(View.GONE);
		}
		if (tryPlay.equals("on")) {
			testplayBtn.setVisibility(View.VISIBLE);
		} else {
			testplayBtn.setVisibility(View.GONE);
		}

		btnTryOrLogin.setOnClickListener(this);

		btnGetCode.setOnClickListener(this);

		wxStyle2Btn.setOnClickListener(this);
		phoneStyle2Btn.setOnClickListener(this);
		testplayBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		userStyle2Btn.setOnClickListener(this);
		phoneEdit.setSelection(phoneEdit.getText().toString().length());
	}

	/**
	 * 斗地主
	 */
	private void initPageDizhu() {
		// Binds both panels for the dizhu layout (also used for douniu and unknown games) with the
		// same "on" rule per login button as the other layouts.
		loginLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_layout"));
		phoneEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "user"));
		codeEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "et_code"));
		btnTryOrLogin = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_tryorlogin"));
		btnGetCode = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_get_code"));
		chooseLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_choose_layout"));
		wxStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_wx_style_2"));
		phoneStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_phone_style_2"));
		testplayBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_testplay_style_2"));
		userStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_user_style_2"));
		cancelBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_cancel"));
		Utils.getMetaDataString(LoginActivity.this, "QQ_LOGIN");
		String wx = Utils.getMetaDataString(LoginActivity.this, "WX_LOGIN");
		String phone = Utils.getMetaDataString(LoginActivity.this,
				"PHONE_LOGIN");
		String tryPlay = Utils.getMetaDataString(LoginActivity.this,
				"TRY_PLAY_LOGIN");
		String user = Utils.getMetaDataString(LoginActivity.this, "USER_LOGIN");
		if (user.equals("on")) {
			userStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			userStyle2Btn.setVisibility(View.GONE);
		}
		if (phone.equals("on")) {
			phoneStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			phoneStyle2Btn.setVisibility(View.GONE);
		}
		if (wx.equals("on")) {
			wxStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			wxStyle2Btn.setVisibility(View.GONE);
		}
		if (tryPlay.equals("on")) {
			testplayBtn.setVisibility(View.VISIBLE);
		} else {
			testplayBtn.setVisibility(View.GONE);
		}

		btnTryOrLogin.setOnClickListener(this);

		btnGetCode.setOnClickListener(this);

		wxStyle2Btn.setOnClickListener(this);
		phoneStyle2Btn.setOnClickListener(this);
		testplayBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		userStyle2Btn.setOnClickListener(this);
		phoneEdit.setSelection(phoneEdit.getText().toString().length());
	}

	/**
	 * 麻将
	 */
	private void initPageMajiang() {
		// Binds only the choice panel and its four buttons, with no phone inputs or cancel button;
		// onCreate's initLoginLayout call supplies those.
		loginLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_layout"));
		chooseLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_choose_layout"));

		wxStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_wx_style_2"));
		userStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_user_style_2"));
		phoneStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_phone_style_2"));
		testplayBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_testplay_style_2"));

		// 登入方式显示控制
		String user = Utils.getMetaDataString(LoginActivity.this, "USER_LOGIN");
		String wechat = Utils.getMetaDataString(LoginActivity.this, "WX_LOGIN");
		String phone = Utils.getMetaDataString(LoginActivity.this,
				"PHONE_LOGIN");
		String testplay = Utils.getMetaDataString(LoginActivity.this,
				"TRY_PLAY_LOGIN");

		if (user.equals("on")) {
			userStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			userStyle2Btn.setVisibility(View.GONE);
		}
		if (wechat.equals("on")) {
			wxStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			wxStyle2Btn.setVisibility(View.GONE);
		}
		if (phone.equals("on")) {
			phoneStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			phoneStyle2Btn.setVisibility(View.GONE);
		}
		if (testplay.equals("on")) {
			testplayBtn.setVisibility(View.VISIBLE);
		} else {
			testplayBtn.setVisibility(View.GONE);
		}

		wxStyle2Btn.setOnClickListener(this);
		userStyle2Btn.setOnClickListener(this);
		phoneStyle2Btn.setOnClickListener(this);
		testplayBtn.setOnClickListener(this);
	}
	
	/**
	 * 斗牛
	 */
	private void initPageDouniu() {
		// Binds the same views and applies the same "on" visibility rules as initPageDizhu.
		loginLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_layout"));
		phoneEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "user"));
		codeEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "et_code"));
		btnTryOrLogin = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_tryorlogin"));
		btnGetCode = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_get_code"));
		chooseLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_choose_layout"));
		wxStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_wx_style_2"));
		phoneStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_phone_style_2"));
		testplayBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_testplay_style_2"));
		userStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_user_style_2"));
		cancelBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_cancel"));
		Utils.getMetaDataString(LoginActivity.this, "QQ_LOGIN");
		String wx = Utils.getMetaDataString(LoginActivity.this, "WX_LOGIN");
		String phone = Utils.getMetaDataString(LoginActivity.this,
				"PHONE_LOGIN");
		String tryPlay = Utils.getMetaDataString(LoginActivity.this,
				"TRY_PLAY_LOGIN");
		String user = Utils.getMetaDataString(LoginActivity.this, "USER_LOGIN");
		if (user.equals("on")) {
			userStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			userStyle2Btn.setVisibility(View.GONE);
		}
		if (phone.equals("on")) {
			phoneStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			phoneStyle2Btn.setVisibility(View.GONE);
		}
		if (wx.equals("on")) {
			wxStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			wxStyle2Btn.setVisibility(View.GONE);
		}
		if (tryPlay.equals("on")) {
			testplayBtn.setVisibility(View.VISIBLE);
		} else {
			testplayBtn.setVisibility(View.GONE);
		}

		btnTryOrLogin.setOnClickListener(this);

		btnGetCode.setOnClickListener(this);

		wxStyle2Btn.setOnClickListener(this);
		phoneStyle2Btn.setOnClickListener(this);
		testplayBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		userStyle2Btn.setOnClickListener(this);
		phoneEdit.setSelection(phoneEdit.getText().toString().length());
	}

	/**
	 * 德州
	 */
	private void initPageDezhou() {
		// The texas layout has no trial button. The WeChat button is only ever made visible here,
		// so with any value other than "on" it keeps the layout's default visibility, and the
		// phone button's visibility is not changed.
		loginLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_layout"));
		phoneEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "user"));
		codeEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "et_code"));
		btnTryOrLogin = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_tryorlogin"));
		btnGetCode = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_get_code"));
		chooseLayout = findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "login_choose_layout"));
		wxStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_wx_style_2"));
		phoneStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_phone_style_2"));
		userStyle2Btn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_user_style_2"));
		cancelBtn = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_cancel"));
		Utils.getMetaDataString(LoginActivity.this, "QQ_LOGIN");
		String wx = Utils.getMetaDataString(LoginActivity.this, "WX_LOGIN");
		String user = Utils.getMetaDataString(LoginActivity.this, "USER_LOGIN");
		if (user.equals("on")) {
			userStyle2Btn.setVisibility(View.VISIBLE);
		} else {
			userStyle2Btn.setVisibility(View.GONE);
		}
		if (wx.equals("on")) {
			wxStyle2Btn.setVisibility(View.VISIBLE);
		}

		btnTryOrLogin.setOnClickListener(this);

		btnGetCode.setOnClickListener(this);

		wxStyle2Btn.setOnClickListener(this);
		phoneStyle2Btn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		userStyle2Btn.setOnClickListener(this);
		phoneEdit.setSelection(phoneEdit.getText().toString().length());
	}

	@SuppressLint("ShowToast")
	private void CheckUser() {
		String temUser = seference.getPreferenceData("account_data",
				"account_1");
		
		String temPwd = seference.getContentPW("password_1");
		String temUType = seference.getPreferenceData("account_data",
				"usertype_1");
		String temPhoneNumber = seference.getPreferenceData("account_data",
				"phonenumber_1");
		// phoneEdit is null when onCreate took the AUTO_LOGIN branch.
		if (phoneEdit != null) {
			phoneEdit.setText(temPhoneNumber);
		}
		userName = temUser;
		userPwd = temPwd;
		phoneNumber = temPhoneNumber;
		AppConfig.getInstance().setUserType(temUType);
		AppConfig.getInstance().saveMap(temUser, temPwd, temUType,
				temPhoneNumber);
		userNameQQ = seference.getPreferenceData("account_data", "account_qq");
		userPwdQQ = seference.getContentPW("password_qq");
		userNameWX = seference.getPreferenceData("account_data", "account_wx");
		userPwdWX = seference.getContentPW("password_wx");
		userNameTest = seference.getPreferenceData("account_data", "account_test");
		userPwdTest = seference.getContentPW("password_test");

		// Switching accounts: only the dizhu game honours a loginWay parameter; every other game
		// goes straight to the login config and choice panel.
		if (TextUtils.isEmpty(loginBtnStr)
				&& appLogin.getParam("switchAccount").equals("true")) {
			if (Utils.getMetaDataString(LoginActivity.this, "GAME_NAME")
					.equalsIgnoreCase("dizhu")) {
				// 斗地主切换账号
				String strTmp = appLogin.getParam("loginWay");
				// A missing or empty loginWay becomes 4, which matches no case below and ends in
				// startLoginConfig.
				if (strTmp == null || strTmp.equals("")) {
					strTmp = "4";
				}

				int loginWay = Integer.parseInt(strTmp);
				// Way 0 means trial: a saved trial account is logged in again, and only when none
				// exists is a new trial account requested.
				if (loginWay == 0) {
					// 调转试玩
					if (userNameTest.equals("")) {

						testPlay();

					} else {
						partner = "test";
						AppConfig.getInstance().setPartner(partner);
						startHttp(userNameTest, userPwdTest);
					}
				} else if (loginWay == 1) {
					// 显示login layout
					loginLayout.setVisibility(View.VISIBLE);
				} else if (loginWay == 2) {
					// 调转微信
					flagDirectWX = 0;
					// flagDirectWX was just set to 0 so that the first onResume after this launch
					// neither dismisses the WeChat progress dialog nor shows the choice panel.
					weixinLogin();
				} else {
					startLoginConfig();
				}
			} else {
				startLoginConfig();
			}
			return;
		}

		// Resumes the last login type. The WeChat branch does not call the server; it rebuilds a
		// signed JSON from the saved WeChat credentials and returns it.
		if (seference.getLastLogin().equals("QQ")) {
			partner = PARTNER_QQ;
			AppConfig.getInstance().setPartner(partner);
			startHttp(userNameQQ, userPwdQQ);
		} else if (seference.getLastLogin().equals("WX")) {
			partner = PARTNER_WEIXIN;
			AppConfig.getInstance().setPartner(partner);
			buildLkLoginParamsJsonStr();
			callback(loginParamsJsonStr);
		} else if (seference.getLastLogin().equals("TEST")) {
			partner = "test";
			AppConfig.getInstance().setPartner(partner);
			startHttp(userNameTest, userPwdTest);
		} else if (seference.getLastLogin().equals("LK")
				|| seference.getLastLogin().equals("")) {
			partner = PARTNER_LK;
			AppConfig.getInstance().setPartner(partner);
			// With no saved platform name and no phone number there is nothing to resume: a layout
			// with a choice panel fetches the login config, otherwise a "fail" result is set and
			// the activity closes.
			if (temUser.equals("") && temPhoneNumber.equals("")) {
				if (chooseLayout != null) {
					startLoginConfig();
				} else {
					callBack("fail", "", "", "", "", "", "");
					finish();
				}

			} else {
				// Offline, the handler is invoked directly rather than through the message queue,
				// and the message carries no obj, so a layout without a choice panel reports
				// "fail" with a null message.
				if (!Utils.isNetworkAvailable(this)) {
					Toast.makeText(this, "网络不可用，请检查", Toast.LENGTH_SHORT)
							.show();
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					handler.handleMessage(msg);
				} else {
					loginNow();
				}
			}
		}
	}

	// 试玩逻辑
	private void autoTestPlay() {
		// Posts one FLAG_AUTO_LOGIN tick per second while flag stays true; the handler does the
		// counting and clears flag when the countdown runs out.
		new Thread(new Runnable() {
			public void run() {
				while (flag == true) {
					handler.sendEmptyMessage(AppConfig.FLAG_AUTO_LOGIN);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 手机号码登陆/注册
	 * 
	 * @param phoneNumber
	 * @param code
	 */
	private void startRegOrLogin(final String phoneNumber, String code) {
		// Phone number plus SMS code registers or logs in on the server; success reaches
		// detailDataWithRegisteOrLogin through FLAG_LOGIN_OR_REGISTER, and network errors go to
		// AppConfig.requestFail with the message text.
		loginTask = ApiSdk.get().startPhoneLoginRegister(phoneNumber, code,
				appLogin.getExtraParams(), new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_LOGIN_OR_REGISTER);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		showProgress("请稍候...", true, loginTask);
	}

	/**
	 * Logs in with AppConfig's partner, so callers set that first; success reaches dataDetail
	 * through FLAG_REQUEST_SUCCESS, which saves credentials according to the partner field.
	 */
	private void startHttp(String user, String password) {
		loginTask = ApiSdk.get().startLogin(
				AppConfig.getInstance().getPartner(), user, password,
				appLogin.getExtraParams(), new ApiRequestListener() {
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int errorCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		showProgress("请稍候...", true, loginTask);
	}

	/**
	 * Same login with an explicit partner and WeChat profile data; the progress dialog is posted
	 * with runOnUiThread so this method can be called from a non-main thread.
	 */
	private void startHttp(String partner, String user, String password,
			String nickname, String headImgUrl, String sex) {
		loginTask = ApiSdk.get().startLogin(partner, user, password, nickname,
				headImgUrl, sex, appLogin.getExtraParams(),
				new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showProgress("登录中...", true, loginTask);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:// 登陆
				dataDetail(msg.obj);
				break;
			// A failed platform login while switching accounts reopens the phone panel; otherwise
			// the user gets the choice panel, or a "fail" result and finish when the layout has
			// none.
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(LoginActivity.this, (String) msg.obj);// 失败
				if (partner.equals(PARTNER_LK)
						&& appLogin.getParam("switchAccount").equals("true")) {
					loginLayout.setVisibility(View.VISIBLE);
				} else {
					if (chooseLayout != null) {
						chooseLayout.setVisibility(View.VISIBLE);
					} else {
						callBack("fail", (String) msg.obj, "", "", "", "", "");
						finish();
					}
				}
				break;
			// Worked example: starting from 15 the label first changes at 9 and last shows 1; the
			// tick that sees 0 posts FLAG_AUTO_LOGIN_HTTP and stops the loop, and countdown still
			// drops to -1.
			case AppConfig.FLAG_AUTO_LOGIN:// 试玩倒计时
				if (countdown <= 0) {
					handler.sendEmptyMessage(AppConfig.FLAG_AUTO_LOGIN_HTTP);
					flag = false;
				}
				if (countdown <= 9 && countdown > 0) {
					btnTryOrLogin.setText("立即试玩" + "(" + countdown + ")");
				}

				countdown--;
				break;
			case AppConfig.FLAG_AUTO_LOGIN_HTTP:// 开始试玩
				testPlay();
				break;
			case AppConfig.FLAG_TEST_PLAY:// 试玩结果
				detailDataWithTestPlay(msg.obj);
				break;
			case AppConfig.FLAG_LOGIN_OR_REGISTER:// 注册或者登陆结果

				detailDataWithRegisteOrLogin(msg.obj);
				break;
			case AppConfig.GET_VERIFICATE_CODE:// 验证码
				detailCode(msg.obj);
				break;
			// A failed code request ends any cooldown and makes the button clickable again in its
			// normal colour.
			case AppConfig.FLAG_CODE_ERROR_SHOW_TOAST:// 获取验证码失败
				Toast.makeText(LoginActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				codeFlag = false;
				btnGetCode.setClickable(true);
				btnGetCode.setTextColor(getResources().getColor(
						Utils.getResourceIdByName(getPackageName(), "color",
								"text_color_white")));
				break;

			case AppConfig.FLAG_LOGIN_CONFIG:// 读取登录配置成功
				detailLoginConfig(msg.obj);
				break;
			case AppConfig.FLAG_SHOW_LOGIN_VIEW:// 失败时返回选择界面
				if (chooseLayout != null) {
					chooseLayout.setVisibility(View.VISIBLE);
				} else {
					callBack("fail", (String) msg.obj, "", "", "", "", "");
					finish();
				}
				break;

			// Cooldown tick: int arithmetic runs before string concatenation, so codeCD 1 shows
			// "59 秒". At 60 the button resets and codeCD becomes 0, and the increment below then
			// leaves it at 1.
			case AppConfig.FLAG_WAIT:// 60秒计时
				if(btnGetCode!=null){
					if (codeCD == 60) {
						btnGetCode.setClickable(true);
						codeFlag = false;
						btnGetCode.setText("获取验证码");
						btnGetCode.setTextColor(getResources().getColor(
								Utils.getResourceIdByName(getPackageName(),
										"color", "text_color_white")));
						codeCD = 0;
					} else {
						btnGetCode.setText(60 - codeCD + " 秒");
						btnGetCode.setTextColor(getResources().getColor(
								Utils.getResourceIdByName(getPackageName(),
										"color", "verification_code_btn_pressed")));
					}
				}
				codeCD++;
				break;
			}
		}
	};

	/**
	 * 检测手机号码、验证码是否已填写
	 * 
	 * @return
	 */
	private boolean vertify() {
		// Rejects a null value, an empty one or the literal text "null" in either field; the phone
		// number is checked first, so only one error is shown at a time.
		boolean b = false;
		if (phoneEdit.getText() == null
				|| phoneEdit.getText().toString().equals("null")
				|| phoneEdit.getText().toString().equals("")) {
			AppConfig.Error(this, phoneEdit, "请输入手机号码");
			b = false;
		} else if (codeEdit.getText() == null
				|| codeEdit.getText().toString().equals("null")
				|| codeEdit.getText().toString().equals("")) {
			AppConfig.Error(this, codeEdit, "请输入验证码");
			b = false;
		} else {
			b = true;
		}

		return b;
	}

	@Override
	public void onClick(View v) {

		// IDs are resolved by name on every click, so a button missing from the current layout
		// resolves to an ID that no view here has.
		int id = v.getId();
		if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_tryorlogin")) {
			// Stops any trial countdown before the phone and code are submitted.
			flag = false;
			if (vertify()) {
				startRegOrLogin(phoneEdit.getText().toString(), codeEdit.getText().toString());
			}

		} else if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_qq_style_2")) {// qq
			if (isFastClick()) {
				return;
			}
			qqLogin();
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_wx_style_2")) {// wx
			if (isFastClick()) {
				return;
			}
			weixinLogin();
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_get_code")){
			// After a valid number the button is disabled and codeCD reset before the request; the
			// button is re-enabled by detailCode's failure branch, the error message or the
			// 60-second tick.
			flag = false;
			if (verifyMobileNo(phoneEdit.getText().toString())) {
				flag = true;
				btnGetCode.setClickable(false);
				codeCD = 0;
				btnGetCode.setTextColor(getResources().getColor(
						Utils.getResourceIdByName(getPackageName(), "color",
								"verification_code_btn_pressed")));
				getCodeHttp(phoneEdit.getText().toString());
			}

			
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_phone_style_2")) {
			if (isFastClick()) {
				return;
			}
			// 显示loginlayout
			chooseLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_cancel")) {
            if(loginLayout != null){
            	loginLayout.setVisibility(View.GONE);
            }
            if(chooseLayout != null){
            	chooseLayout.setVisibility(View.VISIBLE);
    		}
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_testplay_style_2")) {// testPlay
			if (isFastClick()) {
				return;
			}
			if (userNameTest.equals("")) {
				testPlay();
			} else {
				partner = "test";
				AppConfig.getInstance().setPartner(partner);
				startHttp(userNameTest, userPwdTest);
			}
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id",
				"btn_user_style_2")) {// UserPwdLogin
			if (isFastClick()) {
				return;
			}
				// The window is hidden while UserPwdLoginActivity runs; onActivityResult either
				// forwards its success or shows this window again.
				setVisible(false);
				Intent intent = new Intent(this, UserPwdLoginActivity.class);
				this.startActivityForResult(intent,
						REQUESTCODE_USER_PWD_LOGIN);
			

		}
	}

	private static long lastClickTime;

	/**
	 * Static and synchronized, so the 500 ms window is shared by all instances. A rejected click
	 * does not move lastClickTime: after an accepted click at 1000 ms, one at 1300 is ignored and
	 * one at 1600 is accepted.
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Shows a toast and returns false when the number is empty or fails Utils.isMobileNoValid;
	 * true otherwise.
	 */
	private boolean verifyMobileNo(String mobileNo) {
		boolean b = false;
		if (TextUtils.isEmpty(mobileNo)) {
			Toast.makeText(LoginActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (!Utils.isMobileNoValid(mobileNo)) {
			Toast.makeText(LoginActivity.this, "电话号码格式不正确",
					Toast.LENGTH_SHORT).show();
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * 验证码
	 */
	private void getCodeHttp(String mobileNo) {
		// Success forwards the raw response as GET_VERIFICATE_CODE for detailCode; errors post
		// FLAG_CODE_ERROR_SHOW_TOAST with a message, which re-enables the button.
		loginTask = ApiSdk.get().startRegSmsCode(mobileNo,
				new ApiRequestListener() {

					@Override
					public void onSuccess(Object arg0) {
						disProgress();
						Message message = new Message();
						message.what = AppConfig.GET_VERIFICATE_CODE;
						message.obj = arg0;
						handler.sendMessage(message);
					}

					@Override
					public void onError(int arg0) {
						disProgress();
						Message msg = handler.obtainMessage();
						msg.what = AppConfig.FLAG_CODE_ERROR_SHOW_TOAST;
						msg.obj = "网络不给力";
						msg.sendToTarget();
					}
				});
		showProgress("正在获取...", false, loginTask);

	}

	/**
	 * Static WeChat launch state: -1 idle, 0 just launched from the switch-account path, 1 after
	 * the first resume. Trace: CheckUser sets 0, onCreate's own onResume moves it to 1, and the
	 * next resume shows the choice panel and resets it to -1 unless the WeChat callback already
	 * reset it.
	 */
	public static int flagDirectWX = -1;

	@Override
	protected void onResume() {
		// Returning to this activity while a WeChat login is still pending, outside the
		// fresh-launch case, dismisses the progress dialog and shows the choice panel again.
		if (weixinLogining && flagDirectWX != 0) {
			// 取消微信登录进度框
			disProgress();
			if (chooseLayout != null) {
				chooseLayout.setVisibility(View.VISIBLE);
			}
		}
		System.out.println("flagDirectWX=" + flagDirectWX);
		if (flagDirectWX == 0) {
			flagDirectWX = 1;
		} else if (flagDirectWX == 1) {
			if (chooseLayout != null) {
				chooseLayout.setVisibility(View.VISIBLE);
			}
			flagDirectWX = -1;
		}
		super.onResume();
	}

	/**
	 * Set while weixinLogin waits for WeChat; onResume reads it to recognise a return with no
	 * WeChat result yet.
	 */
	private boolean weixinLogining = false;
	private String userNameQQ = "";
	private String userPwdQQ = "";
	private String phoneNumberQQ = "";
	/**
	 * WeChat credentials: the unionid as user name and its MD5 as password once WeChat login
	 * succeeds, or the saved pair otherwise.
	 */
	private String userNameWX = "";
	private String userPwdWX = "";
	private String phoneNumberWX = "";
	private String userNameTest = "";
	private String userPwdTest = "";
	/**
	 * WeChat profile fields, filled by a successful WeChat login and read by
	 * buildWxLoginParamsJsonStr.
	 */
	private String wxHeadimgurl = "";
	private String wxNickname = "";
	private String wxUnionid = "";
	private String wxSex = "";
	/**
	 * Output of the JSON builders and the value passed to callback; it becomes "" when building
	 * fails.
	 */
	private String loginParamsJsonStr = "";

	private void qqLogin() {
	}

	/**
	 * Builds the signed login parameters returned for a saved WeChat account. Every value is
	 * URL-encoded as UTF-8 and the JSON holds the encoded forms. Sign is the MD5 of AppId, AppKey,
	 * RandNum, UserName, Password, Partner and Source concatenated in that order. AppKey is signed
	 * but not sent, while spreader is sent but not signed.
	 */
	private void buildLkLoginParamsJsonStr() {
		// 至少16位数
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16);
		try {
			String tmpAppId = URLEncoder.encode(AppConfig.getInstance()
					.getAppId() + "", "UTF-8");
			String tmpAppKey = URLEncoder.encode(AppConfig.getInstance()
					.getAppKey() + "", "UTF-8");
			// Uses the first 16 hex digits of the random number as the nonce.
			String tmpRandNum = URLEncoder.encode(RandNum.substring(0, 16),
					"UTF-8");
			String tmpUserName = URLEncoder.encode(userNameWX, "UTF-8");
			String tmpUserPwd = URLEncoder.encode(userPwdWX, "UTF-8");
			String tmpPartner = URLEncoder.encode(partner, "UTF-8");
			String tmpSource = URLEncoder.encode(AppConfig.getInstance()
					.getSource() + "", "UTF-8");
			String tmpSpreader = URLEncoder.encode(AppConfig.getInstance()
					.getSpreader() + "", "UTF-8");

			// The order of this concatenation must match what the receiver recomputes, or the
			// signature will not verify.
			String md5ResultString = SecurityUtils.getMD5Str(tmpAppId
					+ tmpAppKey + tmpRandNum + tmpUserName + tmpUserPwd
					+ tmpPartner + tmpSource);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppId", tmpAppId);
			jsonObject.put("RandNum", tmpRandNum);
			jsonObject.put("Source", tmpSource);
			jsonObject.put("spreader", tmpSpreader);
			jsonObject.put("Sign", md5ResultString);
			jsonObject.put("Partner", tmpPartner);
			jsonObject.put("UserName", tmpUserName);
			jsonObject.put("Password", tmpUserPwd);
			loginParamsJsonStr = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			// Any encoding or JSON failure leaves an empty string, which callback still returns.
			loginParamsJsonStr = "";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			loginParamsJsonStr = "";
		}
	}

	/**
	 * Same as buildLkLoginParamsJsonStr but also sends nickname, headImgUrl and sex. The signature
	 * extends the same chain with nickname and headImgUrl; sex is sent without being signed.
	 */
	private void buildWxLoginParamsJsonStr() {
		// 至少16位数
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16);
		try {
			String tmpAppId = URLEncoder.encode(AppConfig.getInstance()
					.getAppId() + "", "UTF-8");
			String tmpAppKey = URLEncoder.encode(AppConfig.getInstance()
					.getAppKey() + "", "UTF-8");
			String tmpRandNum = URLEncoder.encode(RandNum.substring(0, 16),
					"UTF-8");
			String tmpUserName = URLEncoder.encode(userNameWX, "UTF-8");
			String tmpUserPwd = URLEncoder.encode(userPwdWX, "UTF-8");
			String tmpPartner = URLEncoder.encode(partner, "UTF-8");
			String tmpSource = URLEncoder.encode(AppConfig.getInstance()
					.getSource() + "", "UTF-8");
			String tmpNickname = URLEncoder.encode(wxNickname, "UTF-8");
			String tmpHeadimgurl = URLEncoder.encode(wxHeadimgurl, "UTF-8");
			String tmpSpreader = URLEncoder.encode(AppConfig.getInstance()
					.getSpreader() + "", "UTF-8");
			String tmpSex = URLEncoder.encode(wxSex, "UTF-8");

			String md5ResultString = SecurityUtils.getMD5Str(tmpAppId
					+ tmpAppKey + tmpRandNum + tmpUserName + tmpUserPwd
					+ tmpPartner + tmpSource + tmpNickname + tmpHeadimgurl);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppId", tmpAppId);
			jsonObject.put("RandNum", tmpRandNum);
			jsonObject.put("Source", tmpSource);
			jsonObject.put("spreader", tmpSpreader);
			jsonObject.put("Sign", md5ResultString);
			jsonObject.put("Partner", tmpPartner);
			jsonObject.put("UserName", tmpUserName);
			jsonObject.put("Password", tmpUserPwd);

			jsonObject.put("nickname", tmpNickname);
			jsonObject.put("headImgUrl", tmpHeadimgurl);
			jsonObject.put("sex", tmpSex);
			loginParamsJsonStr = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			loginParamsJsonStr = "";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			loginParamsJsonStr = "";
		}
	}

	/**
	 * A saved WeChat account is reused without contacting WeChat unless switchAccount is "true";
	 * otherwise WeChatLogin runs and its result is turned into signed parameters. The code calls
	 * equals on the switchAccount parameter, so it must be present.
	 */
	private void weixinLogin() {
		String switchAccount = appLogin.getParam("switchAccount");
		userNameWX = seference.getPreferenceData("account_data", "account_wx");
		userPwdWX = seference.getContentPW("password_wx");
		if (!userNameWX.equals("") && !switchAccount.equals("true")) {
			partner = PARTNER_WEIXIN;
			AppConfig.getInstance().setPartner(partner);
			buildLkLoginParamsJsonStr();
			callback(loginParamsJsonStr);
		} else {
			// Set before launching so onResume knows a WeChat result is still outstanding.
			weixinLogining = true;
			showProgress("微信登录中...", false, null);
			WeChatLogin.getInstance(LoginActivity.this).login(
					new ApiRequestListener() {

						@Override
						public void onSuccess(Object obj) {
							// Both callbacks clear the pending flags first so a later onResume
							// does not treat the finished login as abandoned.
							weixinLogining = false;
							flagDirectWX = -1;
							disProgress();
							AppWXUserInfo bean = (AppWXUserInfo) obj;
							String headimgurl = bean.headimgurl;
							String nickname = bean.nickname;
							String unionid = bean.unionid;
							String sex = bean.sex;
							// 返回参数对应：1为男，2为女，0为未知
							if (sex.equals("male")) {
								sex = "1";
							} else if (sex.equals("female")) {
								sex = "2";
							} else {
								sex = "0";
							}
							wxHeadimgurl = headimgurl;
							wxNickname = nickname;
							wxUnionid = unionid;
							wxSex = sex;

							partner = PARTNER_WEIXIN;
							AppConfig.getInstance().setPartner(partner);
							// The unionid serves as the WeChat user name and its MD5 as the
							// password, so the same WeChat user always yields the same
							// credentials.
							userNameWX = unionid;
							userPwdWX = SecurityUtils.getMD5Str(unionid);
							AppSdk.setWXUnionId(unionid);
							buildWxLoginParamsJsonStr();
							callback(loginParamsJsonStr);
						}

						@Override
						public void onError(int statusCode) {
							weixinLogining = false;
							flagDirectWX = -1;
							disProgress();
							// On failure the choice panel is shown, or, in a layout without one, a
							// "fail" result is set and the activity finishes.
							handler.sendEmptyMessage(AppConfig.FLAG_SHOW_LOGIN_VIEW);
							Log.i("LoginActivity", "weixinLogin2_error");

						}
					});

		}
	}

	private void testPlay() {
		// Requests a new trial account; the response reaches detailDataWithTestPlay through
		// FLAG_TEST_PLAY.
		testPlayTask = ApiSdk.get().startTestPlay(new ApiRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppConfig
						.requestSuccess(obj, handler, AppConfig.FLAG_TEST_PLAY);
			}

			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		showProgress("请稍候...", true, testPlayTask);
	}

	/**
	 * Logs in with the platform credentials that CheckUser loaded.
	 */
	private void loginNow() {
		startHttp(userName, userPwd);
	}

	/**
	 * 解析登录配置
	 * 
	 * @param obj
	 */
	private void detailLoginConfig(Object obj) {
		// A state of 0 shows a login button and any other value hides it; the null checks cover
		// layouts that bind only some of the buttons, such as texas, which has no trial button.
		// The choice panel is shown whether or not the config request reported success.
		LoginConfigResp result = (LoginConfigResp) obj;
		if (result.isResult()) {

			// 配置的各个登录选项
			if (result.getWXState() == 0) {
				if (wxStyle2Btn != null)
					wxStyle2Btn.setVisibility(View.VISIBLE);
			} else {
				if (wxStyle2Btn != null)
					wxStyle2Btn.setVisibility(View.GONE);
			}
			if (result.getSJState() == 0) {
				if (phoneStyle2Btn != null)
					phoneStyle2Btn.setVisibility(View.VISIBLE);
			} else {
				if (phoneStyle2Btn != null)
					phoneStyle2Btn.setVisibility(View.GONE);
			}
			if (result.getYKState() == 0) {
				if (testplayBtn != null)
					testplayBtn.setVisibility(View.VISIBLE);
			} else {
				if (testplayBtn != null)
					testplayBtn.setVisibility(View.GONE);
			}
			if (result.getZHState() == 0) {
				if (userStyle2Btn != null)
					userStyle2Btn.setVisibility(View.VISIBLE);
			} else {
				if (userStyle2Btn != null)
					userStyle2Btn.setVisibility(View.GONE);
			}
		} else {
			Log.d("LoginActivity", "login config error,code="
					+ result.getRetCode() + ", msg=" + result.getRetMsg());
		}
		chooseLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * On success starts a thread that posts FLAG_WAIT once per second while codeFlag stays true,
	 * driving the 60-second cooldown; on failure shows the server message and re-enables the
	 * button.
	 */
	private void detailCode(Object obj) {
		AppMessage msg = (AppMessage) obj;
		if (msg.isResult()) {
			Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT)
					.show();
			codeFlag = true;
			Thread codeThread = new Thread(new Runnable() {
				public void run() {
					while (codeFlag == true) {
						handler.sendEmptyMessage(AppConfig.FLAG_WAIT);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			codeThread.start();
		} else {
			Toast.makeText(LoginActivity.this, msg.getMsg(), Toast.LENGTH_SHORT)
					.show();
			btnGetCode.setClickable(true);
			btnGetCode.setTextColor(getResources().getColor(
					Utils.getResourceIdByName(getPackageName(), "color",
							"text_color_white")));
		}
    
	}

	/**
	 * Platform accounts from phone registration always get user type "0". The server returns the
	 * user name and password, which are saved together with the typed phone number, and the
	 * last-login tag becomes "LK" so the next CheckUser can log in again automatically.
	 */
	private void detailDataWithRegisteOrLogin(Object object) {
		try {
			RegOrLoginResp msg = (RegOrLoginResp) object;
			if (msg.isResult()) {
				String uid = msg.getUid();
				String token = msg.getAccess_token();
				String userType = "0";
				String retMsg = msg.getMsg();
				userName = msg.getUsername();
				userPwd = msg.getPassword();
				phoneNumber = phoneEdit.getText().toString();
				seference.saveAccount(userName, userPwd, userType, phoneNumber);
				seference.saveLastLogin("LK");
				AppConfig.getInstance().saveMap(userName, userPwd, userType,
						phoneNumber);
				AppConfig.getInstance().setAccess_token(token);
				AppConfig.getInstance().setUserType(userType);
				callBack("success", retMsg, uid, userName, userType, token,
						userPwd);
				finish();
			} else {
				// On failure a "fail" result is set but the activity stays open, so the user can
				// correct the code and retry.
				AppConfig.showToast(this, msg.getMsg());
				callBack("fail", msg.getMsg(), "", userName, "", "", userPwd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a successful login it saves the credentials of the partner in flight, records the
	 * last-login tag and reports success. QQ accounts are stored with user type "2" and WeChat
	 * with "3", while trial and platform accounts keep the type the server returns.
	 */
	private void dataDetail(Object object) {
		try {
			LoginMsg msg = (LoginMsg) object;

			if (msg.isResult()) {

				String uid = msg.getUid();
				String token = msg.getAccess_token();
				String userType = msg.getUserType();
				String retMsg = msg.getMsg();

				if (partner.equals(PARTNER_QQ)) {
					userType = "2";
					seference.saveAccountQQ(userNameQQ, userPwdQQ, userType,
							phoneNumberQQ);
					seference.saveLastLogin("QQ");
					AppConfig.getInstance().saveMap(userNameQQ, userPwdQQ,
							userType, phoneNumberQQ);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userNameQQ, userType,
							token, userPwdQQ);
					finish();
				} else if (partner.equals(PARTNER_WEIXIN)) {
					userType = "3";
					seference.saveAccountWX(userNameWX, userPwdWX, userType,
							phoneNumberWX);
					seference.saveLastLogin("WX");
					AppConfig.getInstance().saveMap(userNameWX, userPwdWX,
							userType, phoneNumberWX);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					AppSdk.setWXUnionId(userNameWX);
					callBack("success", retMsg, uid, userNameWX, userType,
							token, userPwdWX);
					finish();
				} else if (partner.equals("test")) {
					seference.saveAccountTest(userNameTest, userPwdTest,
							userType, "");
					seference.saveLastLogin("TEST");
					AppConfig.getInstance().saveMap(userNameTest, userPwdTest,
							userType, "");
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userNameTest, userType,
							token, userPwdTest);
					finish();
				} else if (partner.equals(PARTNER_LK)) {
					seference.saveAccount(userName, userPwd, userType,
							phoneNumber);
					seference.saveLastLogin("LK");
					AppConfig.getInstance().saveMap(userName, userPwd,
							userType, phoneNumber);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userName, userType, token,
							userPwd);
					finish();
				} else {
					// 其他合作方：用外部传入的账号登录，不保存
					AppConfig.getInstance().saveMap(appLogin.getParam("UserName"),
							appLogin.getParam("Password"), userType, "");
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, appLogin.getParam("UserName"),
							userType, token, appLogin.getParam("Password"));
					finish();
				}
			} else {
				AppConfig.showToast(this, msg.getMsg());
				// For the "yunduan" partner a dialog shows the server message and either button
				// closes the activity; no result is set on this path.
				if (appLogin.getParam("Partner").equals("yunduan")) {
					new AlertDialog.Builder(this)
							.setTitle("游戏登录提示")
							.setMessage(msg.getMsg())
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				} else {
					// Other partners get a "fail" result, then the choice panel, or the activity
					// closes when the layout has none.
					callBack("fail", msg.getMsg(), "", userName, "", "",
							userPwd);
					if (chooseLayout != null) {
						chooseLayout.setVisibility(View.VISIBLE);
					} else {
						finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local variables shadow the userName field, so a success saves and reports the new trial
	 * account. A failure reports the platform account's fields instead.
	 */
	private void detailDataWithTestPlay(Object object) {
		try {
			AppTestPlay testPlay = (AppTestPlay) object;
			if (testPlay.isResult()) {
				String userName = testPlay.getUserName();
				String passWord = testPlay.getPassWord();
				String token = testPlay.getToken();
				String openId = testPlay.getOpenId();
				String userType = testPlay.getUserType();
				seference.saveAccountTest(userName, passWord, userType, "");
				seference.saveLastLogin("TEST");
				AppConfig.getInstance().saveMap(userName, passWord, userType,
						"");
				AppConfig.getInstance().setAccess_token(token);
				AppConfig.getInstance().setUserType(userType);
				callBack("success", testPlay.getMsg(), openId, userName,
						userType, token, passWord);
				finish();
			} else {
				AppConfig.showToast(this, testPlay.getMsg());
				callBack("fail", testPlay.getMsg(), "", this.userName, "", "",
						userPwd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the SMS cooldown thread, which would otherwise keep posting to the handler after
		// the activity is gone.
		codeFlag = false;
		disProgress();
		super.onDestroy();
	}

	/**
	 * Only sets the result intent, and callers finish afterwards. openId is stored under the "uid"
	 * key, and the log line leaves out the token and password.
	 */
	public void callBack(String result, String msg, String openId,
			String userName, String userType, String token, String password) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("msg", msg);
		intent.putExtra("uid", openId);
		intent.putExtra("userName", userName);
		intent.putExtra("userType", userType);
		intent.putExtra("token", token);
		intent.putExtra("password", password);
		Log.i("login_data", "result=" + result + ",msg=" + msg + ",openId="
				+ openId + ",userName=" + userName + ",userType=" + userType);
		setResult(AppSdk.LOGIN_RESULT_CODE, intent);
	}

	/**
	 * Returns the signed WeChat parameters under "result2" and closes the activity, so it must be
	 * the last step of its path.
	 */
	public void callback(String result) {
		Intent intent = new Intent();
		intent.putExtra("result2", result);
		// 登录参数含密码和签名，不写入日志
		Log.i("login_data", "result2 set");
		setResult(AppSdk.LOGIN_RESULT_CODE, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from the phone panel returns to the choice panel instead of leaving.
			if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
				loginLayout.setVisibility(View.GONE);
				if (chooseLayout != null) {
					chooseLayout.setVisibility(View.VISIBLE);
				}
				return false;
			} else {

				// Otherwise back stops the trial countdown and closes with a "fail" result whose
				// message is "back".
				flag = false;
				callBack("fail", "back", "", "", "", "", "");
				finish();

			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned intent is read without a null check. On success the child's intent becomes
		// this activity's result unchanged; any other result brings this window back.
		if (requestCode == REQUESTCODE_USER_PWD_LOGIN) {
			String result = data.getStringExtra("result");
			if ("success".equals(result)) {
				setResult(AppSdk.LOGIN_RESULT_CODE, data);
				finish();
			} else {
				setVisible(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
}
