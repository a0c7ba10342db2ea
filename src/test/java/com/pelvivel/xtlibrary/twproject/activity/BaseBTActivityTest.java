/*
 * Builds a BaseBTActivity subclass that only supplies a presenter tag and follows it through
 * setup, pause, stop and destroy, checking CommonData.activityResume and the records written to
 * the module.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.tw.john.TWUtil;

import com.pelvivel.xtlibrary.twproject.bt.btUtils.CommonData;
import com.tw.service.xt.TWCommandService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** A Bluetooth screen as a library user writes it. */
@RunWith(RobolectricTestRunner.class)
public class BaseBTActivityTest {

    /** A user's Bluetooth screen. */
    public static class BtScreen extends BaseBTActivity {
        @Override
        public String initPresenterTag() {
            return "screen";
        }
    }

    @Test
    public void screenHoldsTheServiceWhileResumedAndGivesBackTheSourceWhenClosed() {
        // Registered before the activity is built, so its bind to the centre finds a service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.tw.service.xt", TWCommandService.class.getName()),
                new TWCommandService());
        CommonData data = CommonData.getInstance();
        TWUtil.WRITTEN.clear();
        ActivityController<BtScreen> controller = Robolectric.buildActivity(BtScreen.class).setup();
        assertTrue(data.activityResume);
        assertTrue(TWUtil.WRITTEN.contains("40448,8"));
        // A 769 message with 8 reports source 8, the same value the resume record carries, before
        // the screen closes.
        TWUtil.deliver(769, 8, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so the final list holds only what pause, stop and destroy wrote, which must be
        // exactly two records.
        TWUtil.WRITTEN.clear();
        controller.pause().stop();
        assertFalse(data.activityResume);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("40448,136", "40465,192,136"), TWUtil.WRITTEN);
    }
}
