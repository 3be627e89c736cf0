/*
 * Drives the account-and-password screens under Robolectric. From the login chooser a test opens
 * the user/password screen, follows its register link, fills the register form, and checks two
 * things: the activity result each screen hands back and what the test server stored.
 * registerThenLogin is the shared path for a new account, and registerScreen opens a fresh
 * register form. fragmentView reaches into the phone-registration fragment by its tag. Each
 * child's result must be passed to its parent with returnResult before the parent is checked.
 * Seference.deleteAllAccount wipes the saved accounts, so a second pass starts with no remembered
 * login.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zaltaro.activity.LoginActivity;
import com.zaltaro.activity.RegisterActivity;
import com.zaltaro.activity.UserPwdLoginActivity;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends SdkTestSupport {

    @Test
    public void accountAndPasswordLogIn() {
        // The user-style button on the chooser opens the account-and-password screen, which next()
        // picks up from what the chooser started.
        LoginActivity login = chooser();
        click(view(login, "btn_user_style_2"));
        UserPwdLoginActivity userPwd = SdkTestSupport.<UserPwdLoginActivity>next(login).get();
        registerThenLogin(userPwd, "player7", "secret77");
        // Handing the password screen's result to the chooser makes it finish with result code 100
        // and the registered user name.
        returnResult(userPwd, login);
        assertTrue(login.isFinishing());
        assertEquals(100, shadowOf(login).getResultCode());
        assertEquals("player7", shadowOf(login).getResultIntent().getStringExtra("userName"));

        // and, on a device that has not saved it, the account logs in with its password
        new Seference(game).deleteAllAccount();
        // With no saved account the chooser opens again, so this time the password must be typed.
        LoginActivity again = chooser();
        click(view(again, "btn_user_style_2"));
        UserPwdLoginActivity second = SdkTestSupport.<UserPwdLoginActivity>next(again).get();
        type(second, "user", "player7");
        // A wrong password must first bring the wrong-password toast, so the failure and the
        // success of the same screen are both covered.
        type(second, "et_password", "wrong77");
        click(view(second, "btn_login"));
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(second, "et_password", "secret77");
        click(view(second, "btn_login"));
        waitUntil(second::isFinishing);
        returnResult(second, again);
        Intent result = shadowOf(again).getResultIntent();
        assertEquals("success", result.getStringExtra("result"));
        // uid is the server's openId for the account, compared as text because the extra is a
        // string.
        assertEquals("" + server.account("player7").openId, result.getStringExtra("uid"));
    }

    /**
     * Precondition: userPwd is the account-and-password screen on show. It registers user through
     * the register form and checks that the server stored the MD5 digest of the password, the id
     * card and the real name. It then returns the register screen's result to userPwd, which must
     * be finishing with a success result.
     */
    private void registerThenLogin(UserPwdLoginActivity userPwd, String user, String password) {
        // register the account first, through the register link
        click(view(userPwd, "registerUser"));
        RegisterActivity register = SdkTestSupport.<RegisterActivity>next(userPwd).get();
        type(register, "et_user", user);
        type(register, "et_pwd", password);
        type(register, "et_nickname", "小明");
        type(register, "et_id_card", "11010519491231002X");
        type(register, "et_name", "张三");
        click(view(register, "btn_register_now"));
        waitUntil(register::isFinishing);
        assertEquals(user, shadowOf(register).getResultIntent().getStringExtra("username"));
        // The stored password is compared with the MD5 digest of the typed one, not with the plain
        // text.
        assertEquals(SecurityUtils.getMD5Str(password), server.account(user).password);
        assertEquals("11010519491231002X", server.account(user).idCard);
        assertEquals("张三", server.account(user).realName);
        returnResult(register, userPwd);
        assertTrue(userPwd.isFinishing());
        assertEquals("success", shadowOf(userPwd).getResultIntent().getStringExtra("result"));
    }

    /**
     * Opens a register form by the route a user takes: chooser, account-and-password screen, then
     * the register link. Each call starts a new chooser, so it can be used again after the saved
     * accounts are wiped.
     */
    private RegisterActivity registerScreen() {
        LoginActivity login = chooser();
        click(view(login, "btn_user_style_2"));
        UserPwdLoginActivity userPwd = SdkTestSupport.<UserPwdLoginActivity>next(login).get();
        click(view(userPwd, "registerUser"));
        return SdkTestSupport.<RegisterActivity>next(userPwd).get();
    }

    /**
     * The id is resolved by name at runtime through Utils.getResourceIdByName. The fragment under
     * tag must already be added and have a view, or the lookup chain hits null and throws.
     */
    private static View fragmentView(RegisterActivity register, String tag, String id) {
        return register.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(Utils.getResourceIdByName(register.getPackageName(), "id", id));
    }

    @Test
    public void registerByAccountChecksTheForm() {
        RegisterActivity register = registerScreen();
        // The account tab is the one selected when the form opens.
        assertTrue(view(register, "btn_register_account").isSelected());
        // Each row is a form that must be refused. The last column names either the EditText that
        // must show an error (ids starting with et_) or the exact toast expected. The rows cover
        // these cases: a user name of two letters, one with an underscore, one of thirteen
        // letters; a five-character password and one with a hyphen; a short id card number; and a
        // Latin or one-character name.
        String[][] refused = {
                // user, password, id card, name, what refuses it
                { "ab", "secret77", "11010519491231002X", "张三", "et_user" },
                { "ab_cd", "secret77", "11010519491231002X", "张三", "et_user" },
                { "abcdefghijklm", "secret77", "11010519491231002X", "张三", "et_user" },
                { "player8", "12345", "11010519491231002X", "张三", "et_pwd" },
                { "player8", "secret-7", "11010519491231002X", "张三", "et_pwd" },
                { "player8", "secret77", "1101051949", "张三", "请输入正确的身份证号" },
                { "player8", "secret77", "11010519491231002X", "Tom", "姓名有误" },
                { "player8", "secret77", "11010519491231002X", "张", "姓名有误" },
        };
        // Errors on both fields and the last toast are cleared before each row, so a message left
        // by the previous row cannot make this row pass.
        for (String[] form : refused) {
            ((EditText) view(register, "et_user")).setError(null);
            ((EditText) view(register, "et_pwd")).setError(null);
            ShadowToast.reset();
            type(register, "et_user", form[0]);
            type(register, "et_pwd", form[1]);
            type(register, "et_id_card", form[2]);
            type(register, "et_name", form[3]);
            click(view(register, "btn_register_now"));
            // The et_ prefix chooses the kind of check: a field error, or else the latest toast
            // text.
            if (form[4].startsWith("et_")) {
                assertNotNull(form[0] + "/" + form[1], ((EditText) view(register, form[4])).getError());
            } else {
                assertEquals(form[4], ShadowToast.getTextOfLatestToast());
            }
        }
        // the agreement
        type(register, "et_name", "张三");
        // The first click on the agreement row turns agreement off, so the otherwise valid form is
        // refused with the please-agree toast.
        click(view(register, "ll_provision_rules"));
        click(view(register, "btn_register_now"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请您同意"));
        // Half a second gives any request time to reach the server before checking that no player8
        // was created.
        pass(500);
        assertNull(server.account("player8"));

        // A second click turns agreement back on, and the values left from the last row plus the
        // name typed above now form a valid form.
        click(view(register, "ll_provision_rules"));
        click(view(register, "btn_register_now"));
        waitUntil(register::isFinishing);
        assertEquals("player8", shadowOf(register).getResultIntent().getStringExtra("username"));

        // a taken user name is refused with the server's message
        new Seference(game).deleteAllAccount();
        // The new form starts with no saved account, but the server still holds player8, so it
        // answers that the account exists and the screen stays open.
        RegisterActivity again = registerScreen();
        type(again, "et_user", "player8");
        type(again, "et_pwd", "secret88");
        type(again, "et_id_card", "110105194912310021");
        type(again, "et_name", "李四");
        click(view(again, "btn_register_now"));
        waitUntil(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }

    @Test
    public void registerByPhone() throws Exception {
        // The phone tab shows a fragment tagged RegisterByTelFragment; the pause lets it be added
        // before fragmentView looks inside it.
        RegisterActivity register = registerScreen();
        click(view(register, "btn_register_phone"));
        pass(500);
        String tel = "RegisterByTelFragment";
        ((EditText) fragmentView(register, tel, "et_phone_number")).setText("15912345678");
        // Offline, the code request fails and the button must become clickable again for a retry.
        offline(() -> {
            click(fragmentView(register, tel, "btn_get_verification_code"));
            waitUntil(() -> fragmentView(register, tel, "btn_get_verification_code").isClickable());
        });
        // Back online, the same button makes the server issue a code, which the test reads
        // straight from the server.
        click(fragmentView(register, tel, "btn_get_verification_code"));
        waitUntil(() -> server.smsCode("15912345678") != null);
        ((EditText) fragmentView(register, tel, "et_verification_code")).setText(server.smsCode("15912345678"));
        click(fragmentView(register, tel, "btn_register_now"));
        waitUntil(register::isFinishing);
        Intent result = shadowOf(register).getResultIntent();
        assertEquals("15912345678", result.getStringExtra("username"));
        // The result carries the password the server stored for the new phone account.
        assertEquals(server.account("15912345678").password, result.getStringExtra("password"));
    }
}
