/*
 * Covers what changes an account after login: binding a phone, binding a guest to a phone account,
 * binding a QQ number, changing the nickname, the bind-account fragment, and ApiSdk calls made
 * without a screen. Each test signs in first, mostly as a guest through guestLogin. It opens a
 * screen through an AppSdk entry point on the game activity and picks it up with next().
 * Verification codes are read from the test server's smsCode. Outcomes are checked both in the
 * screen's result intent and in the account the server stored. Blocks run under offline expect the
 * screen to hand its controls back after the failed request.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.AppWebActivity;
import com.zaltaro.activity.BindPhoneActivity;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.activity.NicknameActivity;
import com.zaltaro.activity.QQBindActivity;
import com.zaltaro.common.AppConfig;
import com.zaltaro.bean.AgentGetStateResult;
import com.zaltaro.bean.AppUserBindInfo;
import com.zaltaro.bean.BaseResp;
import com.zaltaro.bean.SJMsg;
import com.zaltaro.common.Seference;
import com.zaltaro.fragment.BindAccountFragment;
import com.zaltaro.http.ApiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindTest extends SdkTestSupport {

    @Test
    public void bindPhone() throws Exception {
        guestLogin();
        // User type 0 is a registered account and 1 a guest; as type 0 the bind screen hides its
        // nickname row, unlike the guest case in the next test.
        AppConfig.getInstance().setUserType("0");
        AppSdk.AppBindPhoneInterface(game);
        BindPhoneActivity bind = SdkTestSupport.<BindPhoneActivity>next(game).get();
        assertEquals(View.GONE, view(bind, "rely_nickname").getVisibility());

        // A five-digit number is refused on the field before any code is asked for.
        type(bind, "et_phone_number", "12345");
        click(view(bind, "btn_get_verification_code"));
        assertNotNull(((EditText) view(bind, "et_phone_number")).getError());

        type(bind, "et_phone_number", "13700000001");
        click(view(bind, "btn_get_verification_code"));
        waitUntil(() -> server.smsCode("13700000001") != null);
        // Prefixing x makes the code wrong whatever it was, so the server answers with the
        // wrong-code toast.
        type(bind, "et_verification_code", "x" + server.smsCode("13700000001"));
        click(view(bind, "btn_sure"));
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(bind, "et_verification_code", server.smsCode("13700000001"));
        click(view(bind, "btn_sure"));
        waitUntil(bind::isFinishing);
        // The result carries success and the phone that was bound.
        assertEquals("success", shadowOf(bind).getResultIntent().getStringExtra("result"));
        assertEquals("13700000001", shadowOf(bind).getResultIntent().getStringExtra("phone"));

        // A second bind screen covers the offline case: the code request fails and the button must
        // become clickable again.
        AppSdk.AppBindPhoneInterface(game);
        BindPhoneActivity noNetwork = SdkTestSupport.<BindPhoneActivity>next(game).get();
        type(noNetwork, "et_phone_number", "13700000001");
        offline(() -> {
            click(view(noNetwork, "btn_get_verification_code"));
            waitUntil(() -> view(noNetwork, "btn_get_verification_code").isClickable());
        });
    }

    @Test
    public void returningGuestBindsAnAccountWithPhoneAndStillLogsIn() {
        guestLogin();
        // The saved guest signs in by itself on this start; its uid is kept to prove that binding
        // keeps the same account.
        LoginActivity again = openLogin(); // the next start signs the saved guest in
        waitUntil(again::isFinishing);
        String uid = shadowOf(again).getResultIntent().getStringExtra("uid");
        AppSdk.AppBindAccountInterface(game);
        BindPhoneActivity bind = SdkTestSupport.<BindPhoneActivity>next(game).get();
        // Opened through AppBindAccountInterface the nickname row is shown; a nickname is proposed
        // after opening, and the dice must replace it with a different one.
        assertEquals(View.VISIBLE, view(bind, "rely_nickname").getVisibility());
        EditText nickname = (EditText) view(bind, "et_nickname");
        waitUntil(() -> nickname.getText().length() > 0);
        String proposed = nickname.getText().toString();
        click(view(bind, "ib_dice"));
        waitUntil(() -> !nickname.getText().toString().equals(proposed));

        type(bind, "et_phone_number", "13700000002");
        click(view(bind, "btn_get_verification_code"));
        waitUntil(() -> server.smsCode("13700000002") != null);
        type(bind, "et_verification_code", server.smsCode("13700000002"));
        click(view(bind, "btn_sure"));
        waitUntil(bind::isFinishing);

        Intent result = shadowOf(bind).getResultIntent();
        assertEquals("success", result.getStringExtra("result"));
        assertEquals("13700000002", result.getStringExtra("userName"));
        // After binding, the account is type 0 on the server, and the device saves the phone as
        // account 1 with the password the server holds.
        assertEquals("0", server.account("13700000002").userType);
        Seference saved = new Seference(game);
        assertEquals("13700000002", saved.getPreferenceData(Seference.ACCOUNT_FILE_NAME, Seference.ACCOUNT_1));
        assertEquals(server.account("13700000002").password, saved.getContentPW(Seference.PASSWORD_1));

        // The next start signs in with the bound phone account yet keeps the guest's uid, now as
        // type 0.
        LoginActivity after = openLogin();
        waitUntil(after::isFinishing);
        Intent login = shadowOf(after).getResultIntent();
        assertEquals("success", login.getStringExtra("result"));
        assertEquals(uid, login.getStringExtra("uid"));
        assertEquals("0", login.getStringExtra("userType"));
    }

    @Test
    public void bindQQThenOpenTheMailbox() throws Exception {
        // guestLogin gives back the guest's user name, used here to look the account up on the
        // server.
        String guest = guestLogin();
        AppSdk.AppQQBindInterface(game);
        QQBindActivity bind = SdkTestSupport.<QQBindActivity>next(game).get();
        // A four-digit QQ number is refused on the field.
        type(bind, "edtQQNumber", "1234");
        click(view(bind, "btnConfirm"));
        assertNotNull(((EditText) view(bind, "edtQQNumber")).getError());

        type(bind, "edtQQNumber", "123456789");
        click(view(bind, "btnConfirm"));
        // Success is shown by making tvTips visible, and the number is stored on the guest's
        // account.
        waitUntil(() -> view(bind, "tvTips").getVisibility() == View.VISIBLE);
        assertEquals("123456789", server.account(guest).qq);

        // A second confirm opens the web screen with type 1. When it returns, the bind screen
        // finishes with result code 21 and a success result.
        click(view(bind, "btnConfirm"));
        Intent web = shadowOf(bind).getNextStartedActivity();
        assertEquals(AppWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(1, web.getIntExtra("type", 0));
        // Delivers the web screen's return with result code 0 and no data.
        shadowOf(bind).receiveResult(web, 0, null);
        assertTrue(bind.isFinishing());
        assertEquals(21, shadowOf(bind).getResultCode());
        assertEquals("success", shadowOf(bind).getResultIntent().getStringExtra("result"));

        AppSdk.AppQQBindInterface(game);
        QQBindActivity cancelled = SdkTestSupport.<QQBindActivity>next(game).get();
        // Leaving with back before binding ends the screen with a fail result.
        cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("fail", shadowOf(cancelled).getResultIntent().getStringExtra("result"));

        AppSdk.AppQQBindInterface(game);
        QQBindActivity noNetwork = SdkTestSupport.<QQBindActivity>next(game).get();
        type(noNetwork, "edtQQNumber", "123456789");
        // Offline, the failed confirm must leave both the button and the field enabled again.
        offline(() -> {
            click(view(noNetwork, "btnConfirm"));
            waitUntil(() -> view(noNetwork, "btnConfirm").isEnabled() && view(noNetwork, "edtQQNumber").isEnabled());
        });
    }

    @Test
    public void changeNickname() {
        String guest = guestLogin();
        AppSdk.AppChangeNicknameInterface(game);
        NicknameActivity screen = SdkTestSupport.<NicknameActivity>next(game).get();
        EditText nickname = (EditText) view(screen, "et_nickname");
        // A nickname is proposed when the screen opens, and the dice must swap it for another.
        waitUntil(() -> nickname.getText().length() > 0);
        String proposed = nickname.getText().toString();
        click(view(screen, "ib_dice"));
        waitUntil(() -> !nickname.getText().toString().equals(proposed));

        // An empty nickname is refused on the field.
        nickname.setText("");
        click(view(screen, "btn_sure"));
        assertNotNull(nickname.getError());

        nickname.setText("新名字");
        click(view(screen, "btn_sure"));
        waitUntil(screen::isFinishing);
        assertEquals("新名字", shadowOf(screen).getResultIntent().getStringExtra("nickname"));
        assertEquals("新名字", server.account(guest).nickname);
    }

    @Test
    public void bindAccountFragmentBindsTheGuest() {
        guestLogin();
        // A bare FragmentActivity hosts BindAccountFragment on its own, and the pause lets the
        // commit run so view() can find the fragment's fields.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BindAccountFragment()).commit();
        pass(100);
        // A two-letter name is refused before anything is sent.
        type(host, "edt_name", "ab");
        click(view(host, "btn_bind_now"));
        assertNotNull(((EditText) view(host, "edt_name")).getError());

        type(host, "edt_name", "player9");
        type(host, "edt_password", "secret99");
        type(host, "edt_nickname", "阿九");
        click(view(host, "btn_bind_now"));
        // On success the fragment finishes its host activity with a success result, and the server
        // keeps the nickname typed.
        waitUntil(host::isFinishing);
        assertEquals("success", shadowOf(host).getResultIntent().getStringExtra("result"));
        assertEquals("阿九", server.account("player9").nickname);

        // The bound account is what the next start signs in with, so the uid is player9's openId.
        LoginActivity after = openLogin();
        waitUntil(after::isFinishing);
        assertEquals("" + server.account("player9").openId, shadowOf(after).getResultIntent().getStringExtra("uid"));
    }

    @Test
    public void apiCallsWithoutScreenReachTheirListener() {
        guestLogin();
        // The token from the guest login is passed as is to the pay-agent calls.
        String token = AppConfig.getInstance().getAccess_token();
        // Each call(...) hands the lambda a listener and yields the response it received, cast to
        // the type that request answers with.
        assertEquals(true, ((SJMsg) call(l -> ApiSdk.get().startSJOpen(l))).isResult());
        assertEquals(true, ((SJMsg) call(l -> ApiSdk.get().startSJReg("1", "player", "nick", l))).isResult());
        AppUserBindInfo info = (AppUserBindInfo) call(l -> ApiSdk.get().startGetUserBindInfo(l));
        assertTrue(info.isResult());
        // A guest with no bound phone gets an empty mobile number, not null.
        assertEquals("", info.getAuthMobileNo());
        // The state for token and id 1 reads unbound, then bound once startPayAgentBindUser
        // succeeds; an unknown token gives isResult false.
        assertEquals(false, ((AgentGetStateResult) call(l -> ApiSdk.get().startPayAgentGetstate(token, "1", l))).isBind());
        assertTrue(((BaseResp) call(l -> ApiSdk.get().startPayAgentBindUser(token, "1", "8001", l))).isResult());
        assertEquals(true, ((AgentGetStateResult) call(l -> ApiSdk.get().startPayAgentGetstate(token, "1", l))).isBind());
        assertEquals(false, ((AgentGetStateResult) call(l -> ApiSdk.get().startPayAgentGetstate("unknown", "1", l))).isResult());
    }
}
