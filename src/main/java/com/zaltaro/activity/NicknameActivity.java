/*
 * Shows a server-suggested nickname and lets the user edit it or ask for another with the dice
 * button. The confirm button submits the choice as a nickname change. Both requests report through
 * ApiSdk listeners that hide the progress dialog and hand the response to the handler, which
 * routes it by flag to the two detail methods. A successful change sets RESULT_OK with the new
 * nickname and closes the screen.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class NicknameActivity extends BaseActivity implements OnClickListener{

	private Button btnSure;
	private ImageButton ibDice;
	
	public EditText nickname;
	
	private ApiAsyncTask taskChangeNickname;
	private ApiAsyncTask taskNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "app_nickname_create"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		initPage();
		// A suggestion is fetched right away so the field starts filled.
		startHttpNickname();
	}
	
	private void initPage(){
		ibDice = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_dice"));
		nickname = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_nickname"));
		btnSure = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_sure"));
		
		btnSure.setOnClickListener(this);
		ibDice.setOnClickListener(this);
		
		// Touching the field clears any shown error. Returning false leaves normal touch handling,
		// such as focus and cursor placement, to the EditText.
		nickname.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nickname.setError(null);
				return false;
			}
		});
	}
	
	/**
	 * Rejects empty text and also the literal text "null", showing the error on the field.
	 */
	private boolean verify(){
		boolean validate = true;
		if(nickname.getText() != null && !nickname.getText().toString().equals("null") && !nickname.getText().toString().equals("")){
			validate = true;
		}else{
			validate = false;
			AppConfig.Error(NicknameActivity.this, nickname, "输入昵称");
		}
		return validate;
	}
	
	@Override
	public void onClick(View v) {
		// Button ids are resolved by name on each click and compared with the clicked view.
		if(v.getId() == Utils.getResourceIdByName(getPackageName(), "id", "ib_dice")){
			nickname.setError(null);
			startHttpNickname();
		}else if(v.getId() == Utils.getResourceIdByName(getPackageName(), "id", "btn_sure")){
			if(verify()){
				startHttpChangeNickname(nickname.getText().toString());
			}
		}
	}

	/**
	 * Sends the edited name; a success reaches detailChangeNicknameData as FLAG_REQUEST_SUCCESS.
	 */
	private void startHttpChangeNickname(String value){
        taskChangeNickname = ApiSdk.get().startChangeNickName(value, new ApiRequestListener(){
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
		showProgress("请稍后", true, taskChangeNickname);
	}
	
	/**
	 * Requests a new suggestion; a success reaches detailNicknameData as
	 * FLAG_GET_NICKNAME_SUCCESS.
	 */
	private void startHttpNickname(){
		showProgress("请稍后", true, taskNickname);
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
	}
	
	// 处理修改昵称的结果
	private void detailChangeNicknameData(Object object){
		// The returned name is read from the field, not from the response. callBack only sets the
		// result, so finish is needed here. A cast failure is printed and ignored.
		try {
			AppMessage msg = (AppMessage) object;
			if(msg.isResult()){
				AppConfig.showToast(this, "修改成功");
				callBack(nickname.getText().toString());
				finish();
			}else{
				Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取一个昵称信息
	private void detailNicknameData(Object object){
		// Only a successful response replaces the field text; otherwise the server's retMsg is
		// shown.
		try {
			NicknameMsg msg = (NicknameMsg) object;
			if(msg.isResult()){
				nickname.setText(msg.getNickName());
			}else{
				AppConfig.showToast(NicknameActivity.this, msg.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the result without finishing, so whoever calls this must finish the activity.
	 */
	private void callBack(String name){
		Intent intent = new Intent();
        intent.putExtra("nickname", name);
        setResult(Activity.RESULT_OK, intent);
	}
	
	/**
	 * Dispatches on msg.what; codes not listed are ignored.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case AppConfig.FLAG_REQUEST_SUCCESS:
				detailChangeNicknameData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(NicknameActivity.this, (String) msg.obj);
				break;
			case AppConfig.FLAG_GET_NICKNAME_SUCCESS:
				detailNicknameData(msg.obj);
				break;
			}
		};
	};

}
