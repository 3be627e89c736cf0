/*
 * Exercises AppSdk's device helpers under Robolectric: push registration, notifications, location
 * and the city it maps to, clipboard, device id and exit. CityGeocoder stands in for Geocoder in
 * every test of the class. It answers from the static address that deviceAt sets, so a test
 * controls both the fix and its city. deviceAt runs before init, since location readings follow
 * init. The clock is then moved on to make the next reading happen.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.tencent.android.tpush.XGPushManager;
import com.zaltaro.activity.AppSdk;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.AppInitListener;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiSdk;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTest.CityGeocoder.class)
public class DeviceTest extends SdkTestSupport {

    /** The device's geocoder: it knows the address of the place the test puts the device. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so deviceAt can set it; null makes every lookup return an empty list.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    @Test
    public void pushRegistersWithAndWithoutAccountAndForgets() {
        // Registering with a token binds that account; an empty token leaves the device registered
        // with no account, and unregistering clears the device token.
        AppSdk.RegXGPush(game, "account-token");
        assertNotNull(XGPushManager.getToken(game));
        assertEquals("account-token", XGPushManager.getAccount(game));
        AppSdk.RegXGPush(game, "");
        assertNull(XGPushManager.getAccount(game));
        AppSdk.unRegXGPush(game);
        assertNull(XGPushManager.getToken(game));
    }

    @Test
    public void notificationShowsAndReplacesTheLastOne() {
        // the game's own task, as Android lists it
        ActivityManager.RecentTaskInfo gameTask = new ActivityManager.RecentTaskInfo();
        // The recent-task list holds one task whose base intent names the game activity, the
        // component the notification's intent is checked against.
        gameTask.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(game.getComponentName());
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(gameTask));
        AppSdk.AppShowNotification(game, "标题一", "内容一");
        AppSdk.AppShowNotification(game, "标题二", "内容二");
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications leave one, the second, so each new one replaces the last.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("标题二", shadowOf(shown).getContentTitle());
        assertEquals("内容二", shadowOf(shown).getContentText());
        // The small icon is the app drawable named icon, resolved by name at runtime.
        assertEquals(Utils.getResourceIdByName(game.getPackageName(), "drawable", "icon"), shown.getSmallIcon().getResId());
        Intent brought = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(game.getComponentName(), brought.getComponent());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK, since it starts the game from outside an
        // activity.
        assertTrue((brought.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Puts the device at a place: location permissions granted, the network provider on with a
     * last known fix at the given coordinates, and CityGeocoder answering with an address in city.
     * Calling it again moves the device and replaces the address.
     */
    private void deviceAt(double latitude, double longitude, String city) {
        // granted at install: the manifest targets SDK 22
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        CityGeocoder.address = new Address(Locale.CHINA);
        CityGeocoder.address.setAdminArea("广东省");
        CityGeocoder.address.setLocality(city);
    }

    /**
     * Initialises the SDK with a listener that ignores the message; what matters here is that init
     * starts the location readings.
     */
    private void init() {
        AppSdk.AppInitInterface(game, 1001, "key-1", "source-1", new AppInitListener() {
            @Override
            public void Success(String msg) {
            }
        });
    }

    @Test
    public void locationAfterInitAndTheCityInPhoneRegistration() {
        deviceAt(22.5, 113.9, "深圳市");
        init();
        pass(10);
        // Longitude comes first: latitude 22.5 and longitude 113.9 give 113.9,22.5.
        assertEquals("113.9,22.5", AppSdk.getLongitudeLatitude());

        // In test mode a phone registration sends the geocoder's city. The server keeps it without
        // the 市 suffix, so 深圳市 becomes 深圳.
        AppSdk.AppSetTestInterface(true);
        BindTest.call(l -> ApiSdk.get().startRegSmsCode("13900000009", l));
        BindTest.call(l -> ApiSdk.get().startPhoneLoginRegister("13900000009", server.smsCode("13900000009"), null, l));
        assertEquals("深圳", server.account("13900000009").brands);

        // ten minutes later the location is read again, until it is stopped
        deviceAt(23.1, 113.3, "广州市");
        // Eleven minutes passes one interval, so the reading picks up the new place.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        pass(10);
        assertEquals("113.3,23.1", AppSdk.getLongitudeLatitude());
        // After stopLocation the later move is never read, and the value stays 113.3,23.1.
        AppSdk.stopLocation();
        deviceAt(22.5, 113.9, "深圳市");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        pass(10);
        assertEquals("113.3,23.1", AppSdk.getLongitudeLatitude());

        // stopped while the first fix is on its way: the fix never arrives
        init();
        AppSdk.stopLocation();
        pass(10);
        assertEquals("113.3,23.1", AppSdk.getLongitudeLatitude());
    }

    @Test
    public void noFixLeavesTheLocationEmpty() {
        // With no address and no fix set up in this test, both parts are empty and only the comma
        // is left.
        CityGeocoder.address = null;
        init();
        pass(10);
        assertEquals(",", AppSdk.getLongitudeLatitude());
        AppSdk.stopLocation();
    }

    @Test
    public void clipboardCopiesAndPastes() {
        AppSdk.copyToClipboard(game, "邀请码 8888");
        assertEquals("邀请码 8888", AppSdk.pasteFromClipboard(game));
        // Copying an empty string leaves the clipboard as it was.
        AppSdk.copyToClipboard(game, "");
        assertEquals("邀请码 8888", AppSdk.pasteFromClipboard(game));
    }

    @Test
    public void deviceIdAndAttributes() {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The device id is the upper-case MD5 digest of ANDROID_ID.
        assertEquals(SecurityUtils.getMD5Str("a1b2c3d4").toUpperCase(), AppSdk.getDeviceID());
        assertTrue(AppSdk.getDeviceAttributes().contains(Build.MODEL));
    }

    @Test
    public void exitClearsTheLoginAndTestModeOutlivesInit() {
        AppConfig.getInstance().setAccess_token("token-1");
        // Exit empties the access token and the login map; a later init must not turn test mode
        // off.
        AppSdk.AppExitInterface(game);
        assertEquals("", AppConfig.getInstance().getAccess_token());
        assertTrue(AppConfig.getInstance().loginMap.isEmpty());
        init();
        assertTrue(AppConfig.getInstance().isTest());
    }
}
