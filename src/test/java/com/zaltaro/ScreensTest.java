/*
 * Opens the SDK's login screen and dialogs inside a game activity and checks what they show and
 * how they react to clicks and the back key. Views and styles are found by resource name through
 * Utils. The login test changes the GAME_NAME metadata before each opening, so every skin's layout
 * is checked in turn.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.activity.LoginActivity;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.PaySelectDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SdkTestSupport {

    /**
     * Looks up a resource ID by type and name within the game's package.
     */
    private int id(String type, String name) {
        return Utils.getResourceIdByName(game.getPackageName(), type, name);
    }

    @Test
    public void loginOpensInEverySkin() {
        for (String skin : new String[] { "dizhu", "dezhou", "douniu", "majiang", "fivestar" }) {
            // Changing GAME_NAME before opening picks which skin's layout the login screen uses.
            shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                    .putString("GAME_NAME", skin);
            LoginActivity login = chooser();
            // In each skin the chooser shows the WeChat button, and the phone button then reveals
            // the account login layout.
            assertEquals(skin, View.VISIBLE, view(login, "btn_wx_style_2").getVisibility());
            assertNotNull(skin, view(login, "user"));
            click(view(login, "btn_phone_style_2"));
            assertEquals(skin, View.VISIBLE, view(login, "login_layout").getVisibility());
        }
    }

    @Test
    public void paySelectDialogListsTheAmountsAndForwardsTheClick() {
        final int[] clicked = { -1 };
        // Three amounts give three rows, and each row's text adds the 元 unit to its amount, as 30
        // becomes 30元.
        PaySelectDialog dialog = new PaySelectDialog(game, id("style", "MyDialog"), Arrays.asList("6", "30", "98"),
                (parent, v, position, rowId) -> clicked[0] = position);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(id("id", "payList"));
        // populateItems lays the rows out so that getChildAt can reach them.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("30元", ((TextView) list.getChildAt(1).findViewById(id("id", "Amount"))).getText().toString());
        // A click on a row reaches the listener given to the dialog, carrying that row's position.
        shadowOf(list).performItemClick(2);
        assertEquals(2, clicked[0]);
    }

    @Test
    public void progressDialogShowsItsTipAndBackCancelsTheTask() {
        final boolean[] cancelled = { false };
        // The task only records cancel, so the assertion below shows that back on the dialog calls
        // it.
        CustomDialog dialog = new CustomDialog(game, id("style", "MyDialog"), "请稍候...", new ApiAsyncTask() {
            public void run() {
            }

            public void cancel(boolean mayInterruptIfRunning) {
                cancelled[0] = true;
            }
        });
        dialog.show();
        assertEquals("请稍候...", ((TextView) dialog.findViewById(id("id", "progressTips"))).getText().toString());
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cancelled[0]);

        // With an empty tip and no task, the tip view is hidden rather than shown empty.
        CustomDialog noTip = new CustomDialog(game, id("style", "MyDialog"), "", null);
        noTip.show();
        assertEquals(View.GONE, noTip.findViewById(id("id", "progressTips")).getVisibility());
    }

    @Test
    public void toastShowsItsText() {
        // showMyToast puts its text into the toast's own view, found here by name.
        AppConfig.showMyToast("绑定成功");
        View shown = ShadowToast.getLatestToast().getView();
        assertEquals("绑定成功", ((TextView) shown.findViewById(id("id", "toastName"))).getText().toString());
    }
}
