/*
 * Login screen demo whose only wired behaviour is a 60-second countdown on the get-code button. A
 * tap disables the button and starts a background thread. While flag is true, that thread posts a
 * FLAG_WAIT message every second. The handler runs on the activity's thread, relabels the button
 * from the remaining count, and at zero clears flag so the thread's loop ends. flag and codeCD are
 * shared between the click listener, the thread and the handler.
 */
package com.zaltaro.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zaltaro.R;

public class LoginDemo1Activity extends Activity {

    private ViewGroup vgAgreements;// 用户协议
    private ImageButton cbAgrements;// 用户协议选项
    private EditText etAccount;// 手机号
    private EditText etCode;// 输入的验证码
    private Button btnGetCode;// 获取验证码
    private Button btnTryOrLogin;// 马上登录按钮//立即注册按钮
    private ImageButton btnSinaLogin;
    private ImageButton btnQQLogin;
    /**
     * Message code shared by the ticking thread and the handler; the handler ignores any other
     * what value.
     */
    private static final int FLAG_WAIT = 0x0De;
    /**
     * Loop condition of the ticking thread; each tap sets it true and the handler sets it false
     * when the countdown ends.
     */
    private boolean flag = true;
    /**
     * Number of ticks handled in the current countdown; the button label shows 60 - codeCD.
     */
    private int codeCD = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.demo_login);
        super.onCreate(savedInstanceState);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnTryOrLogin = (Button) findViewById(R.id.btn_tryorlogin);
        btnSinaLogin = (ImageButton) findViewById(R.id.btn_qq_login);
        btnQQLogin = (ImageButton) findViewById(R.id.btn_sina_login);
        vgAgreements = (ViewGroup) findViewById(R.id.ll_agreements);
        cbAgrements = (ImageButton) findViewById(R.id.ib_choose);
        etAccount = (EditText) findViewById(R.id.et_user);
        etCode = (EditText) findViewById(R.id.et_code);

        etAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = true;
                // Stays unclickable until the handler finishes the countdown, so a second tap
                // cannot start a second ticking thread.
                btnGetCode.setClickable(false);
                // Reset so the first tick shows the full 60 seconds.
                codeCD = 0;
                btnGetCode.setTextColor(getResources()
                        .getColor(R.color.verification_code_btn_pressed));
                sendMsg();
            }
        });

    }

    /**
     * Switches the screen to registration mode: the agreements group becomes visible and the main
     * button gets the register label.
     */
    private void setUI4Register() {
        vgAgreements.setVisibility(View.VISIBLE);
        btnTryOrLogin.setText("立即注册");
    }



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FLAG_WAIT:
                    if (null != btnGetCode) {
                        // Ticks with codeCD 0 to 59 show 60 down to 1 seconds. The tick with
                        // codeCD 60 ends the countdown, about a minute after the tap.
                        if (60 - codeCD == 0) {
                            btnGetCode.setClickable(true);
                            flag = false;
                            btnGetCode.setText("获取验证码");
                            btnGetCode.setTextColor(getResources()
                                    .getColor(R.color.text_color_white));
                            codeCD = 0;
                        } else {
                            btnGetCode.setText((60 - codeCD) + "秒");
                            btnGetCode.setTextColor(getResources()
                                    .getColor(R.color.verification_code_btn_pressed));
                        }
                    }
                    // Also runs after the reset, which leaves codeCD at 1, but the next tap sets
                    // it back to 0 before a new countdown starts.
                    codeCD++;
                    break;
                default:
                    break;
            }
        }
    };

    private void sendMsg() {
        // 开启子线程，不间断的向主线程发送消息
        new Thread(new Runnable() {
            public void run() {
                while (flag) {
                    handler.sendEmptyMessage(FLAG_WAIT);
                    try {
                        // The thread sends one tick a second, so the 60 ticks take about 60
                        // seconds.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
