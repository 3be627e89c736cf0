/*
 * Collects a phone number and an SMS verification code and binds that phone on the server. When
 * the user type is "1" it instead does an account bind, which also needs a nickname. Clicks start
 * requests through ApiSdk, and every listener dismisses the progress dialog and forwards the
 * response to the single handler. The handler dispatches by message code to the detail and
 * dealwith methods. A background thread and the handler share flag and countdown to run a
 * 60-second resend timer on the code button. Paths that finish the screen go through callBack,
 * which returns RESULT_OK with a "result" extra of "success" or "cancel".
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltaro.bean.BaseResp;
import com.zaltaro.bean.BindMsg;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.KeyboardUtil;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class BindPhoneActivity extends BaseActivity implements OnClickListener{
	
	private EditText etPhoneNumber;
	private EditText etVerificationCode;
	public EditText etNickname;
	private ImageView ibClose;
	private Button btnCode;
	private Button btnSure;
	private ImageButton ibDice;
	/**
	 * Row holding the nickname input. Its visibility is set once in initPage and decides which
	 * bind request the confirm button sends.
	 */
	private ViewGroup relyNickname;
	
	/**
	 * Keeps the countdown thread looping. It is set true before each code request and false when
	 * the timer reaches zero or the activity is destroyed.
	 */
	private boolean flag=true;
	/**
	 * Values read from the inputs at confirm time. phoneNumber is read again by both bind result
	 * handlers when building the result.
	 */
	private String phoneNumber;
	private String verificationCode;
	private String nickname;
	/**
	 * Current login credentials taken from AppConfig in initData and sent along with an account
	 * bind.
	 */
	private String userName;
	private String password;

	
	/**
	 * Each running request is kept here and passed to showProgress together with the progress
	 * message.
	 */
	private ApiAsyncTask taskCodeMsg;
	private ApiAsyncTask taskBindPhone;
	private ApiAsyncTask taskBindAccount;
	private ApiAsyncTask taskNickname;
	
	/**
	 * Window features are requested before setContentView, as Android requires. initPage must run
	 * before the visibility check because it is what shows the nickname row, and that decides
	 * whether a suggested nickname is fetched at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "account_authenticate"));
		initPage();
		initData();
		if(relyNickname.getVisibility() == View.VISIBLE){
			startHttpNickname();
		}
	}
	
	/**
	 * Reads the "user" and "pwd" entries of AppConfig's loginMap.
	 */
	private void initData(){
		userName = AppConfig.getInstance().loginMap.get("user");
		password = AppConfig.getInstance().loginMap.get("pwd");
	}
	
	private void initPage(){
		etPhoneNumber=(EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_phone_number"));
		etVerificationCode=(EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_verification_code"));
		ibClose = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "iv_close"));
		btnCode=(Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_get_verification_code"));
		btnSure=(Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_sure"));
		ibDice = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_dice"));
		etNickname = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_nickname"));
		relyNickname = (ViewGroup) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "rely_nickname"));
		// Only user type "1" shows the nickname row; any other type leaves the layout's own
		// visibility in place.
		if(AppConfig.getInstance().getUserType().equals("1")){
			relyNickname.setVisibility(View.VISIBLE);
		}
		
		ibClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		ibDice.setOnClickListener(this);
		
		// Returning true from this listener consumes every touch on the title bar, so none is
		// handled further by it or its parents.
		RelativeLayout layout = (RelativeLayout) this.findViewById(Utils.getResourceIdByName(getPackageName(), "id", "layout_title"));
		layout.setEnabled(false);
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are matched by view id. The dice button is matched by resolving its resource id
		// by name again.
		int id = v.getId();
		if(v.getId() == Utils.getResourceIdByName(getPackageName(), "id", "ib_dice")){
			etNickname.setError(null);
			startHttpNickname();
		}else if(id == ibClose.getId()){
			callBack("cancel", "cancel", "", "", "", "", "");
		}else if(id == btnCode.getId()){
			// Before sending, the timer state is reset and the button is disabled so it cannot be
			// pressed again. It is re-enabled when the request fails or, after a success, when the
			// countdown reaches zero.
			String phone = etPhoneNumber.getText().toString();
			if(verifyMobileNo(phone)){
				flag = true;
				countdown = 0;
				btnCode.setClickable(false);
				btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "verification_code_btn_pressed")));
				startSendLKAuthenCodeMsg(phone);
			}
		}else if(id == btnSure.getId()){
			// Checks run in the order phone, code, nickname, and each stops at the first empty or
			// invalid field with an error on that field. With the nickname row shown, the stored
			// credentials and the nickname go to startBindAccount; otherwise only phone and code
			// go to startBindPhone.
			phoneNumber = etPhoneNumber.getText().toString();
			verificationCode = etVerificationCode.getText().toString();
			nickname = etNickname.getText().toString();
			if(verifyMobileNo(phoneNumber)){
				if(etVerificationCode.getText().toString().equals("")){
					AppConfig.Error(BindPhoneActivity.this, etVerificationCode, "请输入验证码");
				}else{
					if(relyNickname.getVisibility() == View.VISIBLE){
						if(null == nickname || "".equals(nickname)){
							AppConfig.Error(BindPhoneActivity.this, etNickname, "请输入昵称");
						}else{
							startBindAccount(phoneNumber,verificationCode,userName,password,nickname);
						} 
					}else{
						startBindPhone(phoneNumber, verificationCode);
					}
					
				}
			}
		}
	}
	
	/**
	 * Asks the server for a nickname suggestion. A success reaches detailNicknameData through the
	 * handler; a failure hands a network-error message and the handler to AppConfig.requestFail.
	 */
	private void startHttpNickname(){
        taskNickname = ApiSdk.get().startGetNickname(new ApiRequestListener(){
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_GET_NICKNAME_SUCCESS);
			}
			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		showProgress("请稍后", true, taskNickname);
	}
	
	/**
	 * Returns every field as an Intent extra under RESULT_OK, a cancel included, so the caller
	 * must read the "result" extra to tell outcomes apart. Fields a path does not know are passed
	 * as empty strings, and the activity is then finished.
	 */
	private void callBack(String result, String msg, String userName, String password, String nickName, String userType, String phone){
		Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("msg", msg);
        intent.putExtra("userName", userName);
        intent.putExtra("password", password);
        intent.putExtra("nickname", nickName);
        intent.putExtra("userType", userType);
        intent.putExtra("phone", phone);
        setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * Any exception, including a response of another type, is only printed and leaves the field
	 * unchanged.
	 */
	private void detailNicknameData(Object object){
		try {
			NicknameMsg msg = (NicknameMsg) object;
			if(msg.isResult()){
				etNickname.setText(msg.getNickName());
			}else{
				AppConfig.showToast(BindPhoneActivity.this, msg.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success this starts the resend timer. On failure it shows the server message and restores
	 * the code button that onClick disabled.
	 */
	private void detailCode(Object obj) {
		BaseResp msg=(BaseResp) obj;
		
		if (msg.isResult()) {
			Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
			// 每秒发一次倒计时消息，直到倒计时结束或页面销毁
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Thread.sleep paces the ticks. The handler, not this thread, changes the
					// button and ends the loop by clearing flag.
					while (flag) {
						handler.sendEmptyMessage(AppConfig.FLAG_WAIT);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} else {
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			btnCode.setClickable(true);
			btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "text_color_white")));
		}
	}
	
	/**
	 * On success the returned password is passed through SecurityUtils.getMD5Str before saving.
	 * deleteAllAccount runs before saveAccount, and the user type becomes "0", so this screen will
	 * next offer the plain phone bind. The hashed value, not the plain one, goes back in the
	 * result.
	 */
	private void dealwithBindAccount(Object obj) {
		BindMsg msg = (BindMsg) obj;
		if (msg.isResult()) {
			String userName = msg.getUserName();
            String password = SecurityUtils.getMD5Str(msg.getPassword());
            seference.deleteAllAccount();
            seference.saveAccount(userName, password,"0",phoneNumber);
            AppConfig.getInstance().saveMap(userName, password,"0","");
            AppConfig.getInstance().setUserType("0");
            callBack("success", msg.getMsg(), userName, password, nickname, "0", phoneNumber);
		} else {
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A plain phone bind returns only the phone; the other account fields are empty strings.
	 */
	private void dealwithBind(Object obj) {
		BaseResp msg = (BaseResp) obj;
		if (msg.isResult()) {
			callBack("success", msg.getMsg(), "", "", "", "", phoneNumber);
		} else {
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Message codes local to this screen. They share one switch with AppConfig flag constants, so
	 * a value clash would not compile.
	 */
	private static final int GET_Verification_CODE = 1;
	private static final int BIND_PHONE = 23;
	private static final int BIND_ACCOUNT = 22;
	/**
	 * Ticks counted in the current countdown. It is changed inside the handler and reset to 0 by
	 * onClick before each code request.
	 */
	private int countdown = 0;
	/**
	 * All network results and timer ticks arrive here, so view changes run on the handler's thread
	 * rather than in the request callbacks or the timer thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_Verification_CODE:
				detailCode(msg.obj);
				break;
			// This case is shared by every failing request, so even a failed bind or nickname
			// fetch makes the code button clickable again.
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(BindPhoneActivity.this, (String) msg.obj);
				btnCode.setClickable(true);
				break;
			case AppConfig.FLAG_WAIT:
				// 验证码倒计时
				if(btnCode!=null){
					// Worked example: ticks with countdown 0 to 59 show 60 down to 1 seconds. The
					// tick with countdown 60 gives time 0, restores the button and stops the
					// thread. The increment below still runs, leaving countdown at 1 until onClick
					// resets it.
					int time = 60-countdown;
					if(time==0){
						btnCode.setClickable(true);
						flag=false;
						btnCode.setText("获取验证码");
						btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "text_color_white")));
						countdown=0;
					}else{
						btnCode.setText((60-countdown)+" 秒");
						btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "verification_code_btn_pressed")));
					}
				}
                countdown = countdown + 1;
				break;
			case BIND_ACCOUNT:
				dealwithBindAccount(msg.obj);
				break;
			case BIND_PHONE:
				dealwithBind(msg.obj);
				break;
			case AppConfig.FLAG_GET_NICKNAME_SUCCESS:
				detailNicknameData(msg.obj);
				break;
			}
		};
	};
		
	/**
	 * Requests an SMS code for the phone; the response goes to detailCode as
	 * GET_Verification_CODE.
	 */
	private void startSendLKAuthenCodeMsg(String phone) {
		taskCodeMsg = ApiSdk.get().startLKAuthenDownMessage(phone, new ApiRequestListener(){
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				Message msg = new Message();
				msg.what = GET_Verification_CODE;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		showProgress("请稍后", true, taskCodeMsg);
	}
	
	/**
	 * Binds phone and code together with the current login and the chosen nickname; the result
	 * goes to dealwithBindAccount.
	 */
	private void startBindAccount(String phone, String code, String username,String pwd,String nickname) {
		taskBindAccount = ApiSdk.get().startBindAccount(phone, code, username, pwd, nickname, new ApiRequestListener(){
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				Message msg = new Message();
				msg.what = BIND_ACCOUNT;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		showProgress("请稍后", false, taskBindAccount);
	}
	
	/**
	 * Binds phone and code only; the result goes to dealwithBind.
	 */
	private void startBindPhone(String phone, String code) {
		taskBindPhone = ApiSdk.get().startBindPhone(phone, code, new ApiRequestListener(){
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				Message msg = new Message();
				msg.what = BIND_PHONE;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		showProgress("请稍后", false, taskBindPhone);
	}
		
	/**
	 * Empty input is reported before format, so each failure shows exactly one message on the
	 * phone field.
	 */
	private boolean verifyMobileNo(String phoneNum){
		boolean isValid = true;
		if(TextUtils.isEmpty(phoneNum)){
			AppConfig.Error(BindPhoneActivity.this, etPhoneNumber, "电话号码不能为空");
			isValid = false;
		}else if(!Utils.isMobileNoValid(phoneNum)){
			AppConfig.Error(BindPhoneActivity.this, etPhoneNumber, "电话号码格式不正确");

			isValid = false;
		}
		return isValid;
	}

	@Override
	public void onDestroy() {
		// Clearing flag lets the countdown thread leave its loop after its current sleep instead
		// of posting further ticks.
		flag=false;
		super.onDestroy();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() != MotionEvent.ACTION_DOWN){
			return super.onTouchEvent(event);
		}
        return super.onTouchEvent(event);
    }
	
	private KeyboardUtil mKeyboardUtil;
}
