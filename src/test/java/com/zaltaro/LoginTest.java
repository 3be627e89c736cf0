/*
 * Covers the ways into LoginActivity: a saved account signing itself in, a wrong saved password
 * falling back to the chooser, guest play, phone and SMS code, extras from the game for a direct
 * login, the loginButton shortcuts, and switching account in the dizhu skin. Accounts are created
 * on the test server with registerOnServer. They are saved on the device with
 * Seference.saveAccount, which is given the MD5 digest of the password. openLogin starts the
 * screen with extras given as name and value pairs. resultOf reads the result extra even while the
 * screen stays open.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltaro.activity.LoginActivity;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.http.ApiSdk;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {

    /**
     * Creates the account on the server with empty nickname, id card and name, and waits for the
     * reply.
     */
    private static void registerOnServer(String user, String password) {
        call(l -> ApiSdk.get().startRegisterWithUser(user, password, "", "", "", l));
    }

    @Test
    public void savedAccountLogsInAndTheGameGetsTheAccount() {
        registerOnServer("player1", "secret1");
        // The device saves the MD5 digest of the password with user type 0.
        new Seference(game).saveAccount("player1", SecurityUtils.getMD5Str("secret1"), "0", "");

        LoginActivity login = openLogin();
        waitUntil(login::isFinishing);

        // Code 100 plus the extras is what the game gets: the name, the same digest, the server's
        // openId as uid, a token and user type 0.
        assertEquals(100, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("success", result.getStringExtra("result"));
        assertEquals("player1", result.getStringExtra("userName"));
        assertEquals(SecurityUtils.getMD5Str("secret1"), result.getStringExtra("password"));
        assertEquals("" + server.account("player1").openId, result.getStringExtra("uid"));
        assertNotNull(result.getStringExtra("token"));
        assertEquals("0", result.getStringExtra("userType"));
    }

    @Test
    public void wrongSavedPasswordFailsAndShowsTheChooser() {
        registerOnServer("player2", "secret2");
        // A digest of the wrong password makes the automatic login fail. The screen sets a fail
        // result but stays open with the chooser shown.
        new Seference(game).saveAccount("player2", SecurityUtils.getMD5Str("wrong"), "0", "");

        LoginActivity login = openLogin();
        View chooser = view(login, "login_choose_layout");
        waitUntil(() -> chooser.getVisibility() == View.VISIBLE);

        assertEquals("fail", shadowOf(login).getResultIntent().getStringExtra("result"));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void noSavedAccountShowsTheWaysTheServerSwitchesOn() {
        LoginActivity login = openLogin();
        View chooser = view(login, "login_choose_layout");
        waitUntil(() -> chooser.getVisibility() == View.VISIBLE);
        // The test server switches all four ways on, so every button must be visible.
        for (String id : new String[] { "btn_wx_style_2", "btn_phone_style_2", "btn_testplay_style_2", "btn_user_style_2" }) {
            assertEquals(id, View.VISIBLE, view(login, id).getVisibility());
        }
    }

    @Test
    public void guestPlaysAndLogsInAgainWithTheSavedGuest() {
        LoginActivity login = openLogin();
        View chooser = view(login, "login_choose_layout");
        waitUntil(() -> chooser.getVisibility() == View.VISIBLE);
        // The guest button creates a guest of type 1 with a generated user name, returned in the
        // result.
        click(view(login, "btn_testplay_style_2"));
        waitUntil(login::isFinishing);
        Intent first = shadowOf(login).getResultIntent();
        assertEquals("success", first.getStringExtra("result"));
        assertEquals("1", first.getStringExtra("userType"));
        String guest = first.getStringExtra("userName");
        assertEquals("1", server.account(guest).userType);

        // The guest is saved, so the next start signs the same guest in with no click and the same
        // uid.
        LoginActivity again = openLogin();
        waitUntil(again::isFinishing);
        Intent second = shadowOf(again).getResultIntent();
        assertEquals("success", second.getStringExtra("result"));
        assertEquals(guest, second.getStringExtra("userName"));
        assertEquals(first.getStringExtra("uid"), second.getStringExtra("uid"));
        assertEquals("1", second.getStringExtra("userType"));
    }

    @Test
    public void phoneAndSmsCodeLogInOrRegister() {
        LoginActivity login = chooser();
        click(view(login, "btn_phone_style_2"));
        assertEquals(View.VISIBLE, view(login, "login_layout").getVisibility());

        EditText phone = (EditText) view(login, "user");
        EditText code = (EditText) view(login, "et_code");
        Button getCode = (Button) view(login, "btn_get_code");
        // With no phone number the screen refuses before sending anything.
        view(login, "btn_tryorlogin").performClick();
        assertNotNull(phone.getError());

        phone.setText("13812345678");
        // Asking for a code makes the button unclickable at once, then it counts down with text
        // ending in the seconds sign.
        getCode.performClick();
        assertTrue(!getCode.isClickable());
        waitUntil(() -> getCode.getText().toString().endsWith("秒"));
        String sent = server.smsCode("13812345678");
        assertNotNull(sent);

        view(login, "btn_tryorlogin").performClick();
        assertNotNull(code.getError());

        // Picks a code that cannot match: 111111 if the sent code happens to be 000000, otherwise
        // 000000.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        view(login, "btn_tryorlogin").performClick();
        // The failure shows up through resultOf because the screen stays open.
        waitUntil(() -> "fail".equals(resultOf(login)));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        // The countdown is cut short by making the button clickable again. After a second a new
        // code is asked for, and the wait ends only once the server holds a code different from
        // the first.
        getCode.setClickable(true);
        pass(1000);
        getCode.performClick();
        waitUntil(() -> !sent.equals(server.smsCode("13812345678")) && server.smsCode("13812345678") != null);
        code.setText(server.smsCode("13812345678"));
        view(login, "btn_tryorlogin").performClick();
        waitUntil(login::isFinishing);
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("success", result.getStringExtra("result"));
        assertEquals("13812345678", result.getStringExtra("userName"));
        // The result's password is the one the server stored for the phone account.
        assertEquals(server.account("13812345678").password, result.getStringExtra("password"));
    }

    /**
     * Returns the result extra, or null while no result intent is set, so it can be polled before
     * the screen answers.
     */
    static String resultOf(Activity activity) {
        Intent result = shadowOf(activity).getResultIntent();
        return result == null ? null : result.getStringExtra("result");
    }

    @Test
    public void gameArgumentsLogInDirectly() {
        registerOnServer("player3", "secret3");
        String md5 = SecurityUtils.getMD5Str("secret3");
        // loginType direct with a name and password digest signs in without the chooser and saves
        // LK as the last login way; Partner yunduan takes the same route.
        LoginActivity direct = openLogin("loginType", "direct", "UserName", "player3", "Password", md5);
        waitUntil(direct::isFinishing);
        assertEquals("player3", shadowOf(direct).getResultIntent().getStringExtra("userName"));
        assertEquals("LK", new Seference(game).getLastLogin());
        LoginActivity yunduan = openLogin("Partner", "yunduan", "UserName", "player3", "Password", md5);
        waitUntil(yunduan::isFinishing);
        assertEquals("player3", shadowOf(yunduan).getResultIntent().getStringExtra("userName"));

        // a partner other than lk logs in with the given account and is saved under that partner
        LoginActivity guest = openLogin("loginButton", "2");
        waitUntil(guest::isFinishing);
        String guestName = shadowOf(guest).getResultIntent().getStringExtra("userName");
        String guestPwd = shadowOf(guest).getResultIntent().getStringExtra("password");
        LoginActivity byPartner = openLogin("Partner", "test", "UserName", guestName, "Password", guestPwd);
        waitUntil(byPartner::isFinishing);
        assertEquals("success", resultOf(byPartner));
        assertEquals(guestName, shadowOf(byPartner).getResultIntent().getStringExtra("userName"));
    }

    @Test
    public void loginButtonShortcuts() {
        // loginButton 1 opens the phone form directly.
        LoginActivity phone = openLogin("loginButton", "1");
        assertEquals(View.VISIBLE, view(phone, "login_layout").getVisibility());

        LoginActivity noAccount = openLogin("loginButton", "3");
        // loginButton 3 with no saved account finishes at once with fail, without any wait.
        assertTrue(noAccount.isFinishing());
        assertEquals("fail", resultOf(noAccount));

        LoginActivity guest = openLogin("loginButton", "2");
        waitUntil(guest::isFinishing);
        assertEquals("1", shadowOf(guest).getResultIntent().getStringExtra("userType"));

        registerOnServer("player4", "secret4");
        new Seference(game).saveAccount("player4", SecurityUtils.getMD5Str("secret4"), "0", "");
        // With player4 saved and LK as the last login way, loginButton 3 signs player4 in.
        new Seference(game).saveLastLogin("LK");
        LoginActivity saved = openLogin("loginButton", "3");
        waitUntil(saved::isFinishing);
        assertEquals("player4", shadowOf(saved).getResultIntent().getStringExtra("userName"));
    }

    @Test
    public void switchAccountInTheDizhuSkin() throws Exception {
        // Sets the GAME_NAME meta-data in the package info to dizhu before any login screen is
        // opened.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putString("GAME_NAME", "dizhu");
        registerOnServer("player5", "secret5");
        new Seference(game).saveAccount("player5", SecurityUtils.getMD5Str("secret5"), "0", "");

        // switchAccount with loginWay 1 opens the phone form and does not sign the saved player5
        // in.
        LoginActivity phone = openLogin("switchAccount", "true", "loginWay", "1");
        assertEquals(View.VISIBLE, view(phone, "login_layout").getVisibility());
        assertTrue(!phone.isFinishing());

        // Without loginWay the chooser is shown.
        LoginActivity chooser = openLogin("switchAccount", "true");
        waitUntil(() -> view(chooser, "login_choose_layout").getVisibility() == View.VISIBLE);

        // loginWay 0 plays as a guest of type 1 even though player5 is saved.
        LoginActivity guest = openLogin("switchAccount", "true", "loginWay", "0");
        waitUntil(guest::isFinishing);
        String guestName = shadowOf(guest).getResultIntent().getStringExtra("userName");
        assertEquals("1", server.account(guestName).userType);
        // the saved guest is taken the next time
        LoginActivity guestAgain = openLogin("switchAccount", "true", "loginWay", "0");
        waitUntil(guestAgain::isFinishing);
        assertEquals(guestName, shadowOf(guestAgain).getResultIntent().getStringExtra("userName"));
    }
}
