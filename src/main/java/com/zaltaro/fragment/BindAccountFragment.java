/*
 * Form for binding an account: the user enters a name, a password and a nickname, which are
 * checked locally and then sent with ApiSdk.startBindAccount. The request listener closes the
 * progress display and passes the outcome to AppConfig together with the handler. The handler's
 * success case sends the response to detailData, and its failure case shows the text as a toast.
 * On a successful bind the stored account of the current login user is deleted, the new name and
 * nickname go back to the host activity as RESULT_OK, and the fragment exits; otherwise the result
 * code is -111.
 */
package com.zaltaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaltaro.bean.BindMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class BindAccountFragment extends BaseFragment implements View.OnClickListener {
    public EditText userName;
    public EditText userPwd;
    public EditText nickname;
    private Button button;
    /**
     * Latest bind request, kept so it can be handed to showProgress.
     */
    private ApiAsyncTask task;

    /**
     * Created with no Looper argument, so it handles messages on the thread that created the
     * fragment and can update the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AppConfig.FLAG_REQUEST_SUCCESS:// 请求成功
                    detailData(msg.obj);
                    break;
                case AppConfig.FLAG_REQUEST_FAILED:// 请求失败
                    AppConfig.showToast(getActivity(), (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the view ids are looked up by resource name at run time, not through R
        // constants.
        View view = inflater.inflate(Utils.getResourceIdByName(getActivity().getPackageName(),
                "layout", "bind_account"), null);
        initPage(view);

        return view;
    }

    private void initPage(View view) {
        userName = (EditText) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "edt_name"));
        userName.requestFocus();
        userPwd = (EditText) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "edt_password"));
        nickname = (EditText) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "edt_nickname"));
        button = (Button) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(),
                "id", "btn_bind_now"));
        button.setOnClickListener(this);
        // Each touch clears the field's error marker. Returning false leaves the touch unconsumed,
        // so the EditText still handles it as usual.
        userName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userName.setError(null);
                return false;
            }
        });
        userPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userPwd.setError(null);
                return false;
            }
        });

        nickname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nickname.setError(null);
                return false;
            }
        });
    }

    private boolean verify() {
        // Checks run in the order account, password, nickname and stop at the first failure, which
        // marks that field through AppConfig.Error. Text equal to the literal word null counts as
        // empty.
        if (userName.getText() == null || userName.getText().toString().equals("null")
                || (userName.getText().toString().equals(""))) {
            AppConfig.Error(getActivity(), userName, "输入账号");
            return false;
        } else {
            if (!isLetterOrDigit(userName.getText().toString())) {
                AppConfig.Error(getActivity(), userName, "账号只能包含英文和数字");
                return false;
            } else {
                // Accepted account lengths are 4 to 12 inclusive; for example ab12 passes and ab1
                // fails.
                if (userName.getText().toString().length() < 4) {
                    AppConfig.Error(getActivity(), userName, "账号长度需要大于4位");
                    return false;
                } else if (userName.getText().toString().length() > 12) {
                    AppConfig.Error(getActivity(), userName, "账号长度不能超过12位");
                    return false;
                }
            }

            if (userPwd.getText() == null || userPwd.getText().toString().equals("null")
                    || (userPwd.getText().toString().equals(""))) {
                AppConfig.Error(getActivity(), userPwd, "输入密码");
                return false;
            } else {
                if (!isLetterOrDigit(userPwd.getText().toString())) {
                    AppConfig.Error(getActivity(), userPwd, "密码只能包含英文和数字");
                    return false;
                } else {
                    // Accepted password lengths are 6 to 18 inclusive; five characters fail and
                    // nineteen fail.
                    if (userPwd.getText().toString().length() < 6) {
                        AppConfig.Error(getActivity(), userPwd, "密码长度需要大于6位");
                        return false;
                    } else if (userPwd.getText().toString().length() > 18) {
                        AppConfig.Error(getActivity(), userPwd, "密码长度不能超过18位");
                        return false;
                    }
                }
                if (nickname.getText() == null || nickname.getText().toString().equals("null")
                        || (nickname.getText().toString().equals(""))) {
                    AppConfig.Error(getActivity(), nickname, "输入昵称");
                    return false;
                } else {
                    // The nickname has only an upper bound, counted in Java chars, with no
                    // character-set check.
                    if (nickname.getText().toString().length() > 16) {
                        AppConfig.Error(getActivity(), nickname, "昵称长度不能超过16个字符(8个汉字)");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only ASCII letters and digits pass, as the error messages say.
     * An empty string returns true; verify rejects empty input before calling this.
     */
    private boolean isLetterOrDigit(String str) {
        boolean flag = true;
        for (int i = 0; i < str.length(); i++) {
            // The 128 bound rejects non-ASCII letters such as Chinese characters, which
            // Character.isLetterOrDigit alone would accept.
            if (str.charAt(i) >= 128 || !Character.isLetterOrDigit(str.charAt(i))) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name on every click; initPage registers this listener only on the
        // bind button.
        if (v.getId() == Utils.getResourceIdByName(getActivity().getPackageName(), "id", "btn_bind_now")) {
            if (verify()) {

                startHttp(userName.getText().toString(), userPwd.getText().toString(),
                        nickname.getText().toString());
            }
        }
    }

    private void startHttp(String user, String pwd, String nickname) {
        // The error code passed to onError is not used, so every failure produces the same network
        // message.
        task = ApiSdk.get().startBindAccount(user, pwd, nickname, new ApiRequestListener() {

            @Override
            public void onSuccess(Object obj) {
                disProgress();
                AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
            }

            @Override
            public void onError(int s) {
                disProgress();
                AppConfig.requestFail("网络好像不太给力", handler);
            }
        });
        showProgress("请稍后", true, task);
    }

    private void detailData(Object object) {
        try {
            BindMsg msg = (BindMsg) object;
            // A bind counts as successful only when isResult is true and the return code is 0.
            if (msg.isResult() && msg.getRetCode() == 0) {
                AppConfig.showToast(getActivity(), "恭喜" + userName.getText().toString() + "绑定成功！");
                Seference seference = new Seference(getActivity());
                // Removes the stored account saved under the user value currently held in
                // loginMap.
                seference.deleteAccount(AppConfig.getInstance().loginMap.get("user"));
                Intent intent = new Intent();
                intent.putExtra("result", "success");
                intent.putExtra("msg", "绑定成功。");
                // The name and nickname are read from the fields when the response arrives, not
                // when the request was sent.
                intent.putExtra("userName", userName.getText().toString());
                intent.putExtra("nickname", nickname.getText().toString());
                getActivity().setResult(Activity.RESULT_OK, intent);
                exit();

            } else {
                AppConfig.showToast(getActivity(), msg.getMsg());
                getActivity().setResult(-111);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().setResult(-111);
        }
    }
}
