/*
 * Registration by phone number and SMS code. A get-code tap validates the number, disables the
 * button and requests a code. When the reply reports success, detailCode starts a thread that
 * posts FLAG_WAIT once a second while codeFlag is true, and the handler turns those ticks into a
 * 60-second countdown on the button. A register tap checks the number and the agreement choice,
 * then calls startPhoneLoginRegister; a successful reply is saved locally and passed to the host
 * RegisterActivity through callBack. codeFlag is shared by the ticking thread, the handler and
 * onDestroy, which clears it to end the thread.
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
import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.RegOrLoginResp;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterByTelFragment extends BaseFragment implements View.OnClickListener {

    private Button btnRegister;// 立即注册按钮
    private Button btnGetCode;// 获取验证码
    private EditText edtPhoneNo;// 手机号
    private EditText edtCode;// 手机验证码
    private ImageButton ibChoose;// 用户协议选项
    private LinearLayout rulesLayout;// 用户协议布局
    /**
     * True while a countdown thread runs; the failure case reads it to decide whether the get-code
     * button may be re-enabled.
     */
    private boolean codeFlag;
    private ApiAsyncTask registerTask;
    /**
     * Seconds counted in the current countdown; the button shows 60 - codeCD.
     */
    private int codeCD = 0;
    /**
     * Host activity, used for the package name, for toasts and for the final callBack.
     */
    private RegisterActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Utils.getResourceIdByName(getActivity().getPackageName(),
                "layout", "register_with_tel"), null);
        // Throws ClassCastException if the host is not a RegisterActivity, so this fragment must
        // only be attached to one.
        activity = (RegisterActivity) getActivity();
        initPage(view);

        return view;
    }

    private void initPage(View view) {
        edtPhoneNo = (EditText) view.findViewById(Utils.getResourceIdByName(getActivity()
                .getPackageName(), "id", "et_phone_number"));
        edtCode = (EditText) view.findViewById(Utils.getResourceIdByName(getActivity()
                .getPackageName(), "id", "et_verification_code"));
        btnRegister = (Button) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "btn_register_now"));
        btnGetCode = (Button) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "btn_get_verification_code"));
        rulesLayout = (LinearLayout) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "ll_provision_rules"));
        ibChoose = (ImageButton) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "ib_choose"));
        btnRegister.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        rulesLayout.setOnClickListener(this);

        // The agreement starts out accepted; taps on rulesLayout toggle it.
        ibChoose.setSelected(true);
        edtPhoneNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtPhoneNo.setError(null);
                return false;
            }
        });

        edtCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtCode.setError(null);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; all three listeners registered in initPage land here.
        if (v.getId() == btnRegister.getId()) {
            // 立即注册
            if (verify()) {
                startRegister(edtPhoneNo.getText().toString(), edtCode.getText()
                        .toString());
            }
        } else if (v.getId() == btnGetCode.getId()) {
            // 获取验证码
            if (verifyPhoneNo()) {
                // Stays disabled until the request fails or the countdown ends, so
                // repeated taps send no further SMS requests.
                btnGetCode.setClickable(false);
                // Resets the count so the countdown, once the code request succeeds, begins at 60.
                codeCD = 0;
                btnGetCode.setTextColor(getResources()
                        .getColor(Utils.getResourceIdByName(activity.getPackageName(),
                                "color", "verification_code_btn_pressed")));
                getCodeHttp(edtPhoneNo.getText().toString());
            }
        } else if (v.getId() == rulesLayout.getId()) {
            // 用户协议选项
            if (ibChoose.isSelected()) {
                // Tapping the agreement row flips both the selected state, which verify reads, and
                // the checkbox image.
                ibChoose.setBackgroundResource(Utils.getResourceIdByName(activity.getPackageName(),
                        "drawable", "not_choose"));
                ibChoose.setSelected(false);
            } else {
                ibChoose.setBackgroundResource(Utils.getResourceIdByName(activity.getPackageName(),
                        "drawable", "choose2"));
                ibChoose.setSelected(true);
            }
        }
    }

    private void startRegister(String phoneNumber, String code) {
        // The reply goes through AppConfig.requestSuccess with FLAG_LOGIN_OR_REGISTER, the code
        // the handler routes to detailDataWithRegisteOrLogin.
        registerTask = ApiSdk.get().startPhoneLoginRegister(phoneNumber, code, null,
                new ApiRequestListener() {

                    @Override
                    public void onSuccess(Object obj) {
                        disProgress();
                        AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_LOGIN_OR_REGISTER);
                    }

                    @Override
                    public void onError(int s) {
                        disProgress();
                        AppConfig.requestFail("网络好像不太给力", handler);
                    }
                });
        showProgress("请稍候...", true, registerTask);
    }

    private void getCodeHttp(String phoneNumber) {
        // Unlike startRegister, this posts success straight to the handler as GET_VERIFICATE_CODE
        // and shows no progress display.
        ApiSdk.get().startRegSmsCode(phoneNumber, new ApiRequestListener() {

            @Override
            public void onSuccess(Object obj) {
                Message msg = new Message();
                msg.what = AppConfig.GET_VERIFICATE_CODE;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int s) {
                // No countdown has started for this request, so codeFlag is false and the
                // handler's failure case re-enables the button.
                AppConfig.requestFail("网络好像不太给力", handler);
            }
        });
    }

    private boolean verify() {
        if (verifyPhoneNo()) {
            // The agreement is checked only after the phone number passes.
            if (!ibChoose.isSelected()) {
                Toast.makeText(activity, "请您同意星河科技《用户服务条款》及《用户守则》",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean verifyPhoneNo() {
        String str = edtPhoneNo.getText().toString() + "";
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        // Matches exactly 11 digits starting with 13, 15, 17 or 18; after 15 the class [^4,\D]
        // allows any digit except 4. For example 13800000000 matches and 15400000000 does not.
        p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$"); // 验证手机号
        m = p.matcher(str);
        b = m.matches();
        if (!b) {
            // An invalid number is cleared from the field before the error is shown.
            edtPhoneNo.setText("");
            AppConfig.Error(getActivity(), edtPhoneNo, "请输入正确的手机号");
        }
        return b;
    }

    /**
     * Accepts any Unicode letter or digit, with no ASCII limit; an empty string returns true.
     */
    private boolean isLetterOrDigit(String str) {
        boolean flag = true;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isLetterOrDigit(str.charAt(i))) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    private void detailCode(Object obj) {
        AppMessage msg = (AppMessage) obj;
        // On success the button stays disabled and the countdown begins. On failure the button is
        // re-enabled and its colour restored, with the label left unchanged.
        if (msg.isResult()) {
            Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
            // Set before the thread starts so that its first loop check passes.
            codeFlag = true;
            Thread codeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (codeFlag) {
                        handler.sendEmptyMessage(AppConfig.FLAG_WAIT); // 每秒发送一次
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
            Toast.makeText(activity, msg.getMsg(), Toast.LENGTH_SHORT).show();
            btnGetCode.setClickable(true);
            btnGetCode.setTextColor(getResources()
                    .getColor(Utils.getResourceIdByName(activity.getPackageName(), "color",
                            "text_color_white")));
        }
    }

    private void detailDataWithRegisteOrLogin(Object object) {
        try {
            RegOrLoginResp msg = (RegOrLoginResp) object;
            if (msg.isResult()) {
                AppConfig.showToast(getActivity(), "恭喜" + edtPhoneNo.getText().toString()
                        + "注册成功！");
                // 保存账户名和密码
                String uid = msg.getUid();
                String token = msg.getAccess_token();
                // Every account registered here is saved with user type 0.
                String userType = "0";
                String retMsg = msg.getMsg();
                String userName = msg.getUsername();
                String userPwd = msg.getPassword();
                String phoneNumber = edtPhoneNo.getText().toString();
                Seference seference = new Seference(activity);
                // The server-issued user name and password are stored through Seference and also
                // in the AppConfig singleton, together with the typed phone number.
                seference.saveAccount(userName, userPwd, userType, phoneNumber);
                AppConfig.getInstance().saveMap(userName, userPwd, userType, phoneNumber);
                AppConfig.getInstance().setAccess_token(token);
                AppConfig.getInstance().setUserType(userType);

                // 向activity回传消息
                activity.callBack(userName, userPwd, retMsg, uid, userType);

            } else {
                AppConfig.showToast(getActivity(), msg.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the ticking thread after its current sleep, so it no longer posts ticks to this
        // fragment's handler.
        codeFlag = false;
        super.onDestroy();
    }

    // 处理注册结果、验证码结果和倒计时消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AppConfig.FLAG_LOGIN_OR_REGISTER:// 请求成功
                    detailDataWithRegisteOrLogin(msg.obj);
                    break;
                case AppConfig.GET_VERIFICATE_CODE:// 获取验证码请求成功
                    detailCode(msg.obj);
                    break;
                case AppConfig.FLAG_REQUEST_FAILED:
                    // The toast text is msg.obj, expected to be a String.
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // While a countdown runs the button stays disabled, so a failed register
                    // request during it leaves the button unchanged.
                    if (!codeFlag) {
                        btnGetCode.setClickable(true);
                        btnGetCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(
                                activity.getPackageName(), "color", "text_color_white")));
                    }
                    break;
                case AppConfig.FLAG_WAIT:
                    if (null != btnGetCode) {
                        // After 60 ticks, about 60 seconds, stop the thread, re-enable the button
                        // and reset codeCD.
                        if (60 - codeCD == 0) {
                            codeFlag = false;
                            btnGetCode.setClickable(true);
                            btnGetCode.setText("获取验证码");
                            btnGetCode.setTextColor(getResources()
                                    .getColor(Utils.getResourceIdByName(activity.getPackageName(), "color",
                                            "text_color_white")));
                            codeCD = 0;
                        } else {
                            // Ticks with codeCD 0 to 59 show 60 down to 1 seconds; the 61st tick,
                            // with codeCD 60, takes the branch above.
                            btnGetCode.setText((60 - codeCD) + "秒");
                            btnGetCode.setTextColor(getResources()
                                    .getColor(Utils.getResourceIdByName(activity.getPackageName(), "color",
                                            "verification_code_btn_pressed")));
                        }
                    }
                    // Also runs after the reset, which leaves codeCD at 1, but the next get-code
                    // tap sets it back to 0.
                    codeCD++;
                    break;
                default:
                    break;
            }
        }
    };
}
