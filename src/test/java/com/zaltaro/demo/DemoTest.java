/*
 * Robolectric tests of two demo classes. The first checks that the verify-code button on
 * LoginDemo1Activity goes unclickable, counts down in seconds and gets its label back. The second
 * checks that TestSynchronized changes the value in its static object, and that after an add call
 * the static field points at a different object holding the same value.
 */
package com.zaltaro.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.zaltaro.R;
import com.zaltaro.SdkTestSupport;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    @Test
    public void codeButtonCountsDownAndComesBack() throws Exception {
        LoginDemo1Activity demo = Robolectric.buildActivity(LoginDemo1Activity.class).setup().get();
        Button getCode = (Button) demo.findViewById(R.id.btn_get_code);
        getCode.performClick();
        assertFalse(getCode.isClickable());
        SdkTestSupport.waitUntil(() -> getCode.getText().toString().equals("60秒"));
        Thread.sleep(500);
        // The sleep gives the countdown time to pass its first tick, and idle() runs whatever
        // waits on the main looper, so the label may already read 59 rather than 60.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(60|59)秒"));
        Field ticks = LoginDemo1Activity.class.getDeclaredField("codeCD");
        ticks.setAccessible(true);
        ticks.setInt(demo, 59); // skips to the last second, not to wait a minute
        SdkTestSupport.waitUntil(getCode::isClickable);
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void syncObjectChangesUnderItsLock() {
        new TestSynchronized();
        TestSynchronized.TestData first = TestSynchronized.synchronizedObj;
        first.a = 5;
        new TestSynchronized().changeSyncObjMinus();
        assertEquals(-5, first.a);
        // Adding sets first.a back to 5 but also swaps in a new static object, which the next two
        // asserts tell apart from first.
        new TestSynchronized().changeSyncObjAdd();
        assertEquals(5, first.a);
        assertNotSame(first, TestSynchronized.synchronizedObj);
        assertEquals(5, TestSynchronized.synchronizedObj.a);
    }
}
