/*
 * End-to-end Robolectric test. It starts the local SDK server, launches the sample game and waits
 * for the login screen to show its chooser. It then checks that all four login buttons are
 * visible, presses the test-play one, and checks that the game's text view shows the returned
 * result.
 */
package com.seltedor.fivestaryyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaro.SdkTestSupport;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.common.Utils;
import com.zaltaro.stub.SdkServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the example game with the server stand-in on this machine. It prints the login ways
 * that the SDK's login screen offers, then what a guest login hands back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void gameOpensTheLoginAndShowsWhatComesBack() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The game's onCreate has already run the SDK init, which sets the context that find
            // relies on for id look-ups.
            LoginActivity login = SdkTestSupport.<LoginActivity>next(game).get();
            View chooser = find(login, "login_choose_layout");
            SdkTestSupport.waitUntil(() -> chooser.getVisibility() == View.VISIBLE);

            List<String> ways = new ArrayList<String>();
            for (String id : new String[] { "btn_wx_style_2", "btn_phone_style_2", "btn_testplay_style_2", "btn_user_style_2" }) {
                Button button = (Button) find(login, id);
                if (button.getVisibility() == View.VISIBLE) {
                    ways.add(button.getText().toString());
                }
            }
            System.out.println("The login screen offers: " + ways);
            // Only visible buttons are counted, so a single hidden button fails here.
            assertEquals(4, ways.size());

            SdkTestSupport.click(find(login, "btn_testplay_style_2"));
            SdkTestSupport.waitUntil(login::isFinishing);
            // Hands the finished login's result to the game, whose onActivityResult writes each
            // extra as key=value.
            SdkTestSupport.returnResult(login, game);
            String shown = resultText(game);
            System.out.println("The game shows:\n" + shown);
            // Passes only if the extras held a key named result with the value success.
            assertTrue(shown.contains("result=success"));
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop();
        }
    }

    private static View find(Activity activity, String id) {
        return activity.findViewById(Utils.getResourceIdByName(activity.getPackageName(), "id", id));
    }

    private static String resultText(Activity game) {
        // The content view's first child is the TextView the game passed to setContentView.
        return ((TextView) ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
