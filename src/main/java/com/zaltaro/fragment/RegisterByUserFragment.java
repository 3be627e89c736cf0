/*
 * Shows the account sign-up form inside RegisterActivity, checks what was typed, sends a
 * registration request and, on success, stores the account and hands the credentials back to the
 * activity. Views are looked up by resource name when the view is created. A click on the register
 * button runs verify, then the ID-number and real-name checks, then startHttp. The request
 * listener reports back through AppConfig into this fragment's handler, which passes replies to
 * detailData or shows failure text as a toast. Whether the terms are accepted is kept in the
 * selected flag of ibChoose, which the rules row toggles.
 */
package com.zaltaro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltaro.activity.RegisterActivity;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号注册
 * 
 */

public class RegisterByUserFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Form inputs found in initPage; none is null-checked, so the layout must contain every id
	 * named there or the listener setup throws NullPointerException.
	 */
	private EditText edtUsername, edtPassword, edtNickname, edtIdCard, edtName;
	private Button btnRegister;
	private LinearLayout rulesLayout;
	private ImageButton ibChoose;
	/**
	 * Handle of the running registration request, given to showProgress together with the wait
	 * text.
	 */
	private ApiAsyncTask task;

	/**
	 * Host activity, cast once in onCreateView; the fragment only works inside RegisterActivity,
	 * otherwise that cast throws ClassCastException.
	 */
	private RegisterActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is looked up by name in the host package at run time.
		View view = inflater.inflate(Utils.getResourceIdByName(getActivity()
				.getPackageName(), "layout", "register_with_user"), null);
		activity = (RegisterActivity) getActivity();
		initPage(view);
		return view;
	}

	private void initPage(View view) {
		edtUsername = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_user"));
		// Focus starts on the account field, the first one verify checks.
		edtUsername.requestFocus();
		edtPassword = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_pwd"));
		edtNickname = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_nickname"));
		btnRegister = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_register_now"));
		rulesLayout = (LinearLayout) view.findViewById(Utils
				.getResourceIdByName(getActivity().getPackageName(), "id",
						"ll_provision_rules"));
		ibChoose = (ImageButton) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "ib_choose"));
		edtIdCard = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_id_card"));
		edtName = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_name"));

		rulesLayout.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		// The terms start accepted; verify and onClick read only this selected flag, not the
		// drawable.
		ibChoose.setSelected(true);

		// Returning false lets the EditText still handle the touch as usual after its error mark
		// is cleared, so an old validation message disappears once the user touches the field.
		edtUsername.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtUsername.setError(null);
				return false;
			}
		});

		edtPassword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtPassword.setError(null);
				return false;
			}
		});

		edtNickname.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtNickname.setError(null);
				return false;
			}
		});

		edtIdCard.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtIdCard.setError(null);
				return false;
			}
		});
		edtName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtName.setError(null);
				return false;
			}
		});

	}

	/**
	 * Must match the whole text: 15 digits, or 17 digits followed by a digit, X or x; an
	 * 18-character number ending in X passes, 16 digits fails both branches.
	 */
	private boolean idCardNumber(String num) {
		String rgx = "^\\d{15}|^\\d{17}([0-9]|X|x)$";
		return isCorrect(rgx, num);
	}

	/**
	 * Uses Matcher.matches, so the pattern has to cover the entire input, not just part of it.
	 */
	public static boolean isCorrect(String rgx, String res) {
		Pattern p = Pattern.compile(rgx);
		Matcher m = p.matcher(res);
		return m.matches();
	}

	/**
	 * True only for at least one character, all in the CJK range U+4E00 to U+9FA5; an empty string
	 * or one with spaces or Latin letters fails.
	 */
	public static boolean matchHanZiRegular(String str) {
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");

		Matcher matcher = pattern.matcher(str);

		return matcher.matches();
	};

	/**
	 * Checks the fields in a fixed order, stops at the first failure and marks that field through
	 * AppConfig.Error. The account must be 4 to 12 ASCII letters or digits, the password 6 to 18,
	 * and the terms selected; the literal text null counts as empty. Example: account ab12 has
	 * length 4, which is not below 4, so it passes.
	 */
	private boolean verify() {
		boolean result = false;
		if (edtUsername.getText() == null
				|| edtUsername.getText().toString().equals("null")
				|| edtUsername.getText().toString().equals(""))
			AppConfig.Error(getActivity(), edtUsername, "输入账号");
		else if (!isLetterOrDigit(edtUsername.getText().toString()))
			AppConfig.Error(getActivity(), edtUsername, "账号只能包含英文和数字");
		else if (edtUsername.getText().toString().length() < 4)
			AppConfig.Error(getActivity(), edtUsername, "账号长度需要大于4位");
		else if (edtUsername.getText().toString().length() > 12)
			AppConfig.Error(getActivity(), edtUsername, "账号长度不能超过12位");
		else if (edtPassword.getText() == null
				|| edtPassword.getText().toString().equals("null")
				|| edtPassword.getText().toString().equals(""))
			AppConfig.Error(getActivity(), edtPassword, "输入密码");
		else if (!isLetterOrDigit(edtPassword.getText().toString()))
			AppConfig.Error(getActivity(), edtPassword, "密码只能包含字母和数字");
		else if (edtPassword.getText().toString().length() < 6)
			AppConfig.Error(getActivity(), edtPassword, "密码长度需要大于6位");
		else if (edtPassword.getText().toString().length() > 18)
			AppConfig.Error(getActivity(), edtPassword, "密码长度不能超过18位");
		else if (!ibChoose.isSelected()) {
			// The terms check shows a toast, since there is no single field to mark.
			Toast.makeText(activity, "请您同意星辰科技《用户服务条款》及《用户守则》", Toast.LENGTH_SHORT)
					.show();
		} else
			result = true;
		return result;
	}

	/**
	 * Returns true for an empty string; otherwise stops at the first character that is not an
	 * ASCII letter or digit. The below-128 test drops letters that Character.isLetterOrDigit alone
	 * would accept, so é fails.
	 */
	private boolean isLetterOrDigit(String str) {
		boolean isLOrD = true;
		if (str.length() != 0 && str != null) {
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) < 128 && Character.isLetterOrDigit(str.charAt(i))) {
					isLOrD = true;
				} else {
					isLOrD = false;
					break;
				}
			}
		}
		return isLOrD;
	}

	/**
	 * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that creates the fragment, not inside the listener callbacks.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:
				detailData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				// For failures msg.obj is cast to String, the text passed to
				// AppConfig.requestFail.
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		// The branches are the register button and the terms row.
		if (v.getId() == btnRegister.getId()) {
			if (verify()) {
				// Checks after verify, in order: ID number, a name made only of Chinese
				// characters, then a name of at least 2 characters; a one-character name passes
				// the regex but fails the length test. The nickname is sent unchecked.
				if (idCardNumber(edtIdCard.getText().toString()) == false) {
					Toast.makeText(activity, "请输入正确的身份证号", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (matchHanZiRegular(edtName.getText().toString()) == false) {
					Toast.makeText(activity, "姓名有误", Toast.LENGTH_SHORT).show();
					return;
				}

				if (edtName.getText().toString().length() < 2) {
					Toast.makeText(activity, "姓名有误", Toast.LENGTH_SHORT).show();
					return;
				}

				startHttp(edtUsername.getText().toString(), edtPassword
						.getText().toString(), edtNickname.getText().toString());
			}
		} else if (v.getId() == rulesLayout.getId()) {
			// Flips the terms flag and swaps the drawable to match it.
			if (ibChoose.isSelected()) {
				ibChoose
						.setBackgroundResource(Utils.getResourceIdByName(
								activity.getPackageName(), "drawable",
								"not_choose"));
				ibChoose.setSelected(false);
			} else {
				ibChoose.setBackgroundResource(Utils.getResourceIdByName(
						activity.getPackageName(), "drawable", "choose2"));
				ibChoose.setSelected(true);
			}
		}

	}

	/**
	 * Sends account, password and nickname plus the ID number and name read straight from their
	 * fields. Both callbacks close the progress dialog before forwarding to the handler: success
	 * with the reply object, errors with fixed text; the HTTP status code is not used.
	 */
	private void startHttp(String user, String pwd, String nickname) {
		task = ApiSdk
				.get()
				.startRegisterWithUser(user, pwd, nickname, edtIdCard.getText().toString(),
						edtName.getText().toString(), new ApiRequestListener() {
							@Override
							public void onSuccess(Object obj) {
								disProgress();
								AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
							}

							@Override
							public void onError(int httpStatusCode) {
								disProgress();
								AppConfig.requestFail("网络好像不太给力", handler);
							}
						});
		// Called after the task exists so the dialog can be given it.
		showProgress("请稍后", true, task);

	}

	/**
	 * Expects a LoginMsg; a wrong type or any failure while saving is caught and only printed,
	 * leaving the form as it is. When the result is true it saves the account with the MD5 of the
	 * password through Seference and AppConfig, stores the token and user type, and passes the
	 * plain password to the activity's callBack.
	 */
	private void detailData(Object object) {
		try {
			LoginMsg data = (LoginMsg) object;
			if (data.isResult()) {
				AppConfig.showToast(getActivity(), "恭喜" + edtUsername.getText().toString()
						+ "注册成功！");
				// Hides the activity window before the callback runs.
				activity.setVisible(false);
				String name = edtUsername.getText().toString();
				String pwd = SecurityUtils.getMD5Str(edtPassword.getText()
						.toString());
				String nickname = edtNickname.getText().toString();
				String type = data.getUserType();
				String unionId = data.getUid();
				String msg = data.getMsg();
				Seference sp = new Seference(activity);
				sp.saveAccount(name, pwd, type, "");
				AppConfig.getInstance().saveMap(name, pwd, type, "");
				AppConfig.getInstance().setAccess_token(data.getAccess_token());
				AppConfig.getInstance().setUserType(data.getUserType());

				activity.callBack(name, edtPassword.getText().toString(), msg,
						unionId, type);
			} else {
				AppConfig.showToast(getActivity(), data.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
