/*
 * Checks two things about AppSdk.AppInitInterface. Before it returns, it calls the listener's
 * Success with the init message. It also stores the app id, key and source in the AppConfig
 * singleton.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.AppInitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSdkInitTest {

    @Test
    public void initTellsTheListenerAndKeepsTheGameParameters() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous listener record the message, since a captured local
        // must be effectively final.
        final String[] heard = new String[1];
        AppSdk.AppInitInterface(game, 1001, "key-1", "source-1", new AppInitListener() {
            @Override
            public void Success(String msg) {
                heard[0] = msg;
            }
        });
        // Read right after the call, so the callback has to have run before AppInitInterface
        // returned.
        assertEquals("初始化成功!", heard[0]);
        assertEquals(1001, AppConfig.getInstance().getAppId());
        assertEquals("key-1", AppConfig.getInstance().getAppKey());
        assertEquals("source-1", AppConfig.getInstance().getSource());
    }
}
