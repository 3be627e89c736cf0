/*
 * Hosts the registration screen, which switches between a phone fragment and an account
 * registration fragment in one container and returns entered data to the caller. onCreate sets up
 * a full-screen window, wires the close button and the two tab labels, then creates both fragments
 * and shows the account one first. Tab clicks mark the chosen label as selected and swap fragments
 * with hide and show. A fragment is added only the first time it is shown, so each one keeps its
 * state. callBack is public; here, close and back call it with all five values empty.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaro.common.Utils;
import com.zaltaro.fragment.BaseFragment;
import com.zaltaro.fragment.RegisterByTelFragment;
import com.zaltaro.fragment.RegisterByUserFragment;

/**
 * <p>
 * Title: RegisterActivity.java
 * </p>
 * <p>
 * Description: 注册页面
 * </p>
 * 
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener, BaseFragment.OnSwitchListener {
	// 关闭按钮
	private ImageView ibClose;
	/**
	 * This field is public, so code outside this class can reach the root layout.
	 */
	public LinearLayout wholeLayout;
	// 手机注册按钮
	private TextView tvPhoneRegister;
	// 账号注册按钮
	private TextView tvAccountRegister;
	// 手机注册视图
	private RegisterByTelFragment telFragment;
	// 帐号注册视图
	private RegisterByUserFragment userFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // 无ActionBar
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout",
				"app_register")); // 设置View
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // 全屏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		initPage();
		initData();
	}

	private void initPage() {
		ibClose = (ImageView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "iv_close"));
		wholeLayout = (LinearLayout) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "ll_register"));

		ibClose.setOnClickListener(this);

		tvPhoneRegister = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_register_phone"));
		tvAccountRegister = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_register_account"));
		
		tvPhoneRegister.setOnClickListener(this);
		tvAccountRegister.setOnClickListener(this);
		
		// Matches the first fragment shown by initData, so the account tab starts highlighted.
		tvAccountRegister.setSelected(true);
	}

	private void initData() {
		telFragment = new RegisterByTelFragment();
		userFragment = new RegisterByUserFragment();
		// 把userFragment放到该页面
		displayFragment(userFragment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ibClose.getId()) {
			callBack("", "", "", "", "");
		}
		
		if (v.getId() == tvPhoneRegister.getId()) {
			tvPhoneRegister.setSelected(true);
			tvAccountRegister.setSelected(false);
			// The phone tab hides the account fragment. Tapping a tab that is already selected
			// still runs a transaction that hides and shows the same pair, which leaves the view
			// unchanged.
			exchangeFragment(userFragment, telFragment);
		}
		if (v.getId() == tvAccountRegister.getId()) {
			tvPhoneRegister.setSelected(false);
			tvAccountRegister.setSelected(true);
			exchangeFragment(telFragment, userFragment);
		}
		
	}

	/**
	 * Hides oldOne, then either shows newOne or, on its first use, adds it to the frame container
	 * tagged with its simple class name. Nothing is removed, so both fragments stay attached after
	 * the first switch and keep their views and input. The animations depend on direction: moving
	 * to the phone fragment uses slide_in_left and slide_out_right, and moving back uses the
	 * right-hand pair.
	 */
	private void exchangeFragment(Fragment oldOne, Fragment newOne) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (newOne == telFragment) {
			ft.setCustomAnimations(
					Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		} else {
			ft.setCustomAnimations(
					Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_right"),Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_left"));
		}
		if (newOne.isAdded()) {
			ft.hide(oldOne).show(newOne);
		} else {
			ft.hide(oldOne).add(
					Utils.getResourceIdByName(getPackageName(), "id", "frame"),
					newOne, newOne.getClass().getSimpleName());
		}
		ft.commit();
	}

	/**
	 * <p>
	 * Title: displayFragment
	 * </p>
	 * <p>
	 * Description: 显示Fragment的
	 * </p>
	 * 
	 * @param fragment
	 *            要显示的Fragment
	 */
	private void displayFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));

		// Uses add rather than replace, and only initData calls it. exchangeFragment depends on
		// this fragment already being added so that it can hide it.
		ft.add(Utils.getResourceIdByName(getPackageName(), "id", "frame"),
				fragment, fragment.getClass().getSimpleName());
		ft.commit();
	}

	/**
	 * Left empty; it only satisfies BaseFragment.OnSwitchListener, and tab switching happens in
	 * onClick instead.
	 */
	@Override
	public void onSwitch(Fragment from) {
	}

	/**
	 * <p>
	 * Title: callBack
	 * </p>
	 * <p>
	 * Description: 注册成功数据传递给登录页面
	 * </p>
	 * 
	 * @param user
	 * @param pwd
	 */
	public void callBack(String user, String pwd, String retMsg, String uid,
			String userType) {
		// All five values go back as string extras with RESULT_OK. A close or back with empty
		// strings therefore also arrives as RESULT_OK, and the caller must tell the cases apart by
		// content, such as an empty username.
		Intent intent = new Intent();
		intent.putExtra("username", user);
		intent.putExtra("password", pwd);
		intent.putExtra("retMsg", retMsg);
		intent.putExtra("uid", uid);
		intent.putExtra("userType", userType);
		// 传递方就设置为RESULT_OK
		Log.i("RegisterActivity", "username=" + user);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports empty values through callBack, which itself finishes the activity, and the
		// key event is still passed on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			callBack("", "", "", "", "");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
