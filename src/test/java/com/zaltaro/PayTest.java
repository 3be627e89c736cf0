/*
 * Drives the SDK's payment entry the way a game would, and checks the one answer string each pay
 * method hands the game's PayResultListener. The helper pay() builds an order, starts it through
 * AppSdk and records the listener's answer in heard. For most methods it then opens the screen the
 * SDK started, so the test can act on it. The server's wxPayType field picks the WeChat route the
 * pay screen takes, and tests clear heard between orders so each wait sees a fresh answer.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.heepay.plugin.activity.HeepayPayActivity;
import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.AppWebActivity;
import com.zaltaro.activity.PayActivity;
import com.zaltaro.bean.AppPay;
import com.zaltaro.http.PayResultListener;
import com.zaltaro.pay.PayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestSupport {
    /**
     * One slot holding the last answer the listener reported; null means no answer yet, which is
     * what the waits poll for.
     */
    private final String[] heard = new String[1];
    /**
     * Controller of the pay screen opened by the latest pay(), kept so a test can pause and resume
     * that screen.
     */
    private ActivityController<PayActivity> payScreen;

    @Before
    public void noPayScreenLeft() {
        // Clears any loading state a previous test's pay screen left behind before a new order
        // starts.
        PayActivity.closeLoading();
    }

    /** Pays as a game does; answers the pay screen's controller. */
    private PayActivity pay(int amount, int payMethod) {
        AppPay appPay = new AppPay();
        appPay.setAmount(amount);
        // The nanoTime suffix gives each order its own bill number, even for several orders within
        // one test.
        appPay.setBillNo("bill-" + System.nanoTime());
        appPay.setDesc("60金币");
        appPay.setPayMethod(payMethod);
        AppSdk.AppPayInterface(game, appPay, new PayResultListener() {
            @Override
            public void onResult(String result) {
                heard[0] = result;
            }
        });
        // For this method the test reads the started screen itself, so nothing is opened here and
        // null is returned.
        if (payMethod == AppPay.PayMethod.UNIONPAY_SFT) {
            return null; // UnionPaySFT, started last, is the screen the player sees
        }
        payScreen = next(game);
        return payScreen.get();
    }

    /** Waits for the Heepay screen; Robolectric's started-for-result list also holds every plain start. */
    private static void waitForHeepay(Activity from) {
        waitUntil(() -> {
            // Peeks rather than takes the intent, so next() can still open the Heepay screen
            // afterwards.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && HeepayPayActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void alipayIsNotPaid() {
        guestLogin();
        PayActivity screen = pay(6, AppPay.PayMethod.ALIPAY);
        waitUntil(() -> heard[0] != null);
        // An unpaid Alipay order ends as cancel, and the pay screen closes.
        assertEquals("cancel", heard[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unionPayPageLeftIsCancelled() {
        guestLogin();
        pay(6, AppPay.PayMethod.UNIONPAY_SFT);
        Activity unionPay = next(game).get();
        Intent page = shadowOf(unionPay).getNextStartedActivity();
        assertEquals(AppWebActivity.class.getName(), page.getComponent().getClassName());
        // The page's URL carries the bill number and the amount of 6 as query values.
        assertTrue(page.getStringExtra("url").contains("Billno="));
        assertTrue(page.getStringExtra("url").contains("amount=6"));
        Activity web = org.robolectric.Robolectric.buildActivity(AppWebActivity.class, page).setup().get();
        // Pressing back on the page and returning its result to the UnionPay screen produces
        // cancel.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(web, unionPay);
        assertEquals("cancel", heard[0]);
        assertTrue(unionPay.isFinishing());
    }

    @Test
    public void wechatPayThroughEachProvider() {
        guestLogin();
        server.wxPayType = "wx";
        pay(6, AppPay.PayMethod.WECHATPAY);
        // Moves the fake clock on 100 ms before the WeChat step starts.
        pass(100);
        waitUntil(() -> com.zaltaro.pay.WeChatPay.getInstance().isPaying());
        // Leaving and returning to the pay screen while WeChat pay is in progress ends the order
        // as cancel.
        payScreen.pause().resume();
        assertEquals("cancel", heard[0]);

        // Cleared so the next wait cannot pass on the previous order's answer.
        heard[0] = null;
        server.wxPayType = "wft";
        PayActivity wft = pay(6, AppPay.PayMethod.WECHATPAY);
        waitUntil(() -> heard[0] != null);
        assertEquals("cancel", heard[0]);
        assertTrue(wft.isFinishing());

        heard[0] = null;
        server.wxPayType = "hfb";
        PayActivity hfb = pay(6, AppPay.PayMethod.WECHATPAY);
        waitForHeepay(hfb);
        Activity heepay = next(hfb).get();
        // The Heepay screen sets result code 4128 on its own; returned unchanged to the pay
        // screen, it ends the order as failed.
        assertEquals(4128, shadowOf(heepay).getResultCode());
        returnResult(heepay, hfb);
        assertEquals("failed", heard[0]);
        assertTrue(hfb.isFinishing());
    }

    @Test
    public void heepayPaidAnswerReachesTheGame() {
        guestLogin();
        server.wxPayType = "hfb";
        PayActivity hfb = pay(6, AppPay.PayMethod.WECHATPAY);
        waitForHeepay(hfb);
        Intent request = shadowOf(hfb).getNextStartedActivityForResult().intent;
        // The same code with respCode 01 in the data is reported to the game as success.
        shadowOf(hfb).receiveResult(request, 4128, new Intent().putExtra("respCode", "01"));
        assertEquals("success", heard[0]);
    }

    @Test
    public void refusedOrUnreachableOrderFails() throws Exception {
        guestLogin();
        // An amount of 0 is refused by the server, giving failed.
        PayActivity refused = pay(0, AppPay.PayMethod.ALIPAY);
        waitUntil(() -> heard[0] != null);
        assertEquals("failed", heard[0]);
        assertTrue(refused.isFinishing());

        heard[0] = null;
        // With the server stopped, a WeChat order cannot be placed and also ends as failed.
        offline(() -> {
            PayActivity unreachable = pay(6, AppPay.PayMethod.WECHATPAY);
            waitUntil(() -> heard[0] != null);
            assertEquals("failed", heard[0]);
            assertTrue(unreachable.isFinishing());
        });
    }

    @Test
    public void payResultReadsAlipaysAnswer() {
        // Status and result are read from inside their braces; an empty answer gives a null
        // status, while empty braces still give a non-null result.
        PayResult result = new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=1}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("out_trade_no=1", result.getResult());
        assertNull(new PayResult("").getResultStatus());
        assertNotNull(new PayResult("resultStatus={6001};memo={};result={}").getResult());
    }
}
