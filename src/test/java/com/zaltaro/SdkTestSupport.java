package com.zaltaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.bean.AppLogin;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.common.AppInitListener;
import com.zaltaro.stub.SdkServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs each test as a game does: the server stand-in on this machine, a game activity that has
 * called AppInitInterface and switched on test mode.
 */
public abstract class SdkTestSupport {
    protected static SdkServer server;
    protected Activity game;

    @BeforeClass
    public static void startServer() throws IOException {
        server = SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The screens that next() opened; destroyed after each test, which stops their code countdowns. */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
        opened.clear();
    }

    @Before
    public void initGame() {
        opened.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AppSdk.AppInitInterface(game, 1001, "key-1", "source-1", new AppInitListener() {
            @Override
            public void Success(String msg) {
            }
        });
        AppSdk.AppSetTestInterface(true);
    }

    /** Opens the login as the game does (partner lk, spreader SDK), with more params as name, value. */
    protected LoginActivity openLogin(String... params) {
        AppLogin appLogin = new AppLogin();
        appLogin.setParam("Partner", "lk");
        appLogin.setParam("Spreader", "SDK");
        for (int i = 0; i < params.length; i += 2) {
            appLogin.setParam(params[i], params[i + 1]);
        }
        AppSdk.AppLoginInterface(game, appLogin);
        return SdkTestSupport.<LoginActivity>next(game).get();
    }

    /** Opens the login with no saved account: it shows the chooser. */
    protected LoginActivity chooser() {
        LoginActivity login = openLogin();
        View chooser = view(login, "login_choose_layout");
        waitUntil(() -> chooser.getVisibility() == View.VISIBLE);
        return login;
    }

    /** Plays as a guest, as a game's player does first; answers the guest's user name. */
    protected String guestLogin() {
        Activity login = openLogin("loginButton", "2");
        waitUntil(login::isFinishing);
        return shadowOf(login).getResultIntent().getStringExtra("userName");
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(Utils.getResourceIdByName(activity.getPackageName(), "id", id));
    }

    public static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    public interface Call {
        void start(ApiRequestListener listener);
    }

    /** Makes an ApiSdk call and answers what its listener heard: the bean, or the error code. */
    public static Object call(Call call) {
        final Object[] answer = new Object[1];
        call.start(new ApiRequestListener() {
            public void onSuccess(Object obj) {
                answer[0] = obj;
            }

            public void onError(int statusCode) {
                answer[0] = statusCode;
            }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Runs the steps with the server down, as with no network; the server then starts anew, empty. */
    public static void offline(Runnable steps) throws IOException {
        server.stop();
        try {
            steps.run();
        } finally {
            server = SdkServer.start();
        }
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.nanoTime() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the fake clock pass, so that a click is not taken for a double click. */
    public static void pass(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long lastClick;

    /**
     * Clicks a view at least 600 ms after the last click, so that LoginActivity does not take it
     * for a double click (it reads the wall clock).
     */
    public static void click(View view) {
        try {
            Thread.sleep(Math.max(0, lastClick + 600 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
    }

    /** Hands the result of a finished activity to the activity that started it for that result. */
    public static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Starts the activity that the given one started for a result, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            opened.add(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
