/*
 * Plays a game's WeChat login and its shares through the SDK, with WXAPIFactory's userAnswer
 * choosing what the person does in WeChat. WeChat's reply is played by starting the game's
 * WXEntryActivity from the intent the SDK sent. QQ shares are answered by opening the screen the
 * SDK started. Login results come back on the login screen's result intent as a JSON string of
 * URL-encoded parameters, which the tests decode. Share results arrive through heard.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.seltedor.fivestaryyb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.bean.AppShare;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.ShareListener;
import com.zaltaro.common.WeChatLogin;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatAndShareTest extends SdkTestSupport {
    /**
     * Slot 0 gets "success" from a share, and slot 1 gets the failure message; send() clears both
     * first.
     */
    private final String[] heard = new String[2];

    @Before
    public void noWeChatLoginPending() {
        // Drops any WeChat login a previous test left pending, so each reply meets this test's
        // request.
        WeChatLogin.getInstance(game).clear();
    }

    @After
    public void personAgrees() {
        // userAnswer is static, so it is set back to agreeing after each test, including ones that
        // refused.
        WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_OK;
    }

    /** Plays WeChat's reply: Android starts the game's WXEntryActivity. */
    private static void wechatReplies() {
        // A fresh activity serves only to read the last started intent, which must be for
        // WXEntryActivity.
        Intent reply = shadowOf(Robolectric.buildActivity(Activity.class).get()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
    }

    @Test
    public void wechatLoginHandsTheGameItsLoginParameters() throws Exception {
        LoginActivity login = openLogin("loginButton", "0");
        wechatReplies();
        waitUntil(login::isFinishing);
        // A WeChat login finishes with result code 100 and its parameters in result2.
        assertEquals(100, shadowOf(login).getResultCode());
        JSONObject params = new JSONObject(shadowOf(login).getResultIntent().getStringExtra("result2"));
        String unionId = URLDecoder.decode(params.getString("UserName"), "UTF-8");
        assertEquals("weixin", params.getString("Partner"));
        assertTrue(unionId.startsWith("u"));
        // The password sent is the MD5 of the decoded union ID, and AppSdk keeps the same ID.
        assertEquals(SecurityUtils.getMD5Str(unionId), params.getString("Password"));
        assertTrue(URLDecoder.decode(params.getString("nickname"), "UTF-8").startsWith("微信用户"));
        assertEquals("1", params.getString("sex"));
        assertTrue(params.getString("headImgUrl").length() > 0);
        assertEquals(unionId, AppSdk.getWXUnionId());

        // the game logs the player in with these parameters and hands the account back
        AppSdk.setLoginData(game, "token", "uid", unionId, SecurityUtils.getMD5Str(unionId), "3", "weixin");
        LoginActivity again = openLogin("loginButton", "0");
        // With that account stored, a second WeChat login finishes at once and returns the saved
        // user name.
        assertTrue(again.isFinishing());
        JSONObject saved = new JSONObject(shadowOf(again).getResultIntent().getStringExtra("result2"));
        assertEquals(unionId, URLDecoder.decode(saved.getString("UserName"), "UTF-8"));
    }

    @Test
    public void switchAccountToWeChatInTheDizhuSkin() throws Exception {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putString("GAME_NAME", "dizhu");
        AppSdk.setLoginData(game, "token", "uid", "u-old", SecurityUtils.getMD5Str("u-old"), "3", "weixin");
        new com.zaltaro.common.Seference(game).saveAccount("player", "pwd", "0", "");
        // Opens as a switch of account, with login way 2, over an old WeChat login and a saved
        // account.
        LoginActivity login = openLogin("switchAccount", "true", "loginWay", "2");
        wechatReplies();
        waitUntil(login::isFinishing);
        JSONObject params = new JSONObject(shadowOf(login).getResultIntent().getStringExtra("result2"));
        // The new WeChat login replaces the old union ID in the answer.
        assertTrue(!"u-old".equals(URLDecoder.decode(params.getString("UserName"), "UTF-8")));
    }

    @Test
    public void setLoginDataKeepsOnlyWeChat() {
        // Starts from no union ID, so the next assertion shows the first call leaves it unset.
        AppSdk.setWXUnionId(null);
        AppSdk.setLoginData(game, "token", "uid", "someone", "pwd", "0", "lk");
        assertNull(AppSdk.getWXUnionId());
        AppSdk.setLoginData(game, "token", "uid", "u123", "pwd", "3", "weixin");
        // Only the login with partner weixin stores its user name as the union ID; the lk login
        // left it null.
        assertEquals("u123", AppSdk.getWXUnionId());
    }

    @Test
    public void refusedAuthBringsTheChooserBack() {
        LoginActivity login = openLogin();
        View chooser = view(login, "login_choose_layout");
        waitUntil(() -> chooser.getVisibility() == View.VISIBLE);
        WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        click(view(login, "btn_wx_style_2"));
        // Hiding the chooser by hand makes the wait below prove that the refused reply shows it
        // again.
        chooser.setVisibility(View.GONE);
        wechatReplies();
        waitUntil(() -> chooser.getVisibility() == View.VISIBLE);
        // A refusal keeps the login screen open for another choice.
        assertTrue(!login.isFinishing());
    }

    private AppShare share(String platform, String type, String imagePath) {
        AppShare share = new AppShare();
        share.setPlatform(platform);
        share.setShareType(type);
        share.setTitle("五星");
        share.setContent("一起来玩");
        share.setUrl("http://localhost/game");
        share.setImagePath(imagePath);
        return share;
    }

    private void send(AppShare share) {
        heard[0] = null;
        heard[1] = null;
        AppSdk.AppShareInterface(game, share, new ShareListener() {
            @Override
            public void onSuccess(String msg) {
                heard[0] = "success";
            }

            @Override
            public void onFail(String msg) {
                heard[1] = msg;
            }
        });
    }

    private String image() throws Exception {
        File file = new File(game.getFilesDir(), "share.png");
        // Copies the app icon into the files directory, so shares have a real image file to read.
        Files.copy(Paths.get("src/main/res/drawable/icon.png"), file.toPath());
        return file.getPath();
    }

    @Test
    public void shareToWeChatSessionAndTimeline() throws Exception {
        String image = image();
        for (String platform : new String[] { "platform_wechat_session", "platform_wechat_timeline" }) {
            for (String type : new String[] { "type_website", "type_image" }) {
                send(share(platform, type, image));
                wechatReplies();
                // Each WeChat share reports success once WXEntryActivity has handled the reply.
                assertEquals(platform + "/" + type, "success", heard[0]);
            }
        }
        AppShare noUrl = share("platform_wechat_session", "type_website", image);
        noUrl.setUrl("");
        send(noUrl);
        // An empty URL on a website share is refused with the URL error message.
        assertEquals("url不能为空", heard[1]);
    }

    @Test
    public void shareToQQAndQzone() throws Exception {
        String image = image();
        for (String platform : new String[] { "platform_qq", "platform_qzone" }) {
            for (String type : new String[] { "type_website", "type_image" }) {
                send(share(platform, type, image));
                // QQ and Qzone answer through the screen the SDK starts, so opening it delivers
                // the result.
                next(game);
                assertEquals(platform + "/" + type, "success", heard[0]);
            }
            send(share(platform, "type_music", image));
            next(game);
            // A music share is refused with a share-type error on both platforms.
            assertEquals("share params shareType error", heard[1]);
        }
    }

    @Test
    public void missingImageIsRefusedFirst() {
        send(share("platform_qq", "type_image", ""));
        assertEquals("图片路径错误", heard[1]);
        send(share("platform_wechat_session", "type_image", "/no/such/file.png"));
        assertEquals("图片路径错误", heard[1]);
        // An empty or missing image path fails with the same path message, and no screen is
        // started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
