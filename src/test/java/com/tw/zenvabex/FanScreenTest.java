/*
 * Drives MainActivity, a boot broadcast and FAN_Service under Robolectric, and checks three
 * results: the switch files read through MyFileUtils, the threshold kept by
 * SharedPreferencesUtils, and the commands recorded in TWUtil.WRITTEN. Most checks look only at
 * the newest recorded command through last(). WRITTEN is a static list shared by every test in the
 * JVM, so it is cleared before each test. After each test the activity is torn down and the switch
 * files and logo are deleted, so no test sees state left by another.
 */
package com.tw.zenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.tw.john.TWUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The fan screen, its switches, the threshold dialog, the logo, and the service loop. */
@RunWith(RobolectricTestRunner.class)
public class FanScreenTest {

    /**
     * The two commands differ only in their final character; tests compare the newest recorded
     * command against them.
     */
    private static final String FAN_ON = "40730,1,0,rwrite /sys/class/sensor_i2c/fan 0";
    private static final String FAN_OFF = "40730,1,0,rwrite /sys/class/sensor_i2c/fan 1";
    /**
     * These file names are deleted under MyFileUtils.FILEPATH after each test, so a switch file
     * written by one test cannot change the starting mode of the next.
     */
    private static final String[] FILES = {"fanType", "fan_manual_swtich", "fanSwitch"};

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TWUtil.WRITTEN.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop, destroy follows the lifecycle order, ending the activity built by
            // start(); a test that never calls start() leaves controller null and skips this.
            controller.pause().stop().destroy();
        }
        for (String name : FILES) {
            new File(MyFileUtils.FILEPATH + name).delete();
        }
        new File(MyFileUtils.FileName_SD).delete();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * If nothing has been recorded, size() is 0 and get(-1) throws IndexOutOfBoundsException,
     * which fails the test.
     */
    private static String last() {
        return TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1);
    }

    private static int bottomLevel(MainActivity activity, int id) {
        // getCompoundDrawables returns left, top, right, bottom, so index 3 is the bottom
        // drawable; these tests expect its level to be 1 for a switch that is on and 0 for one
        // that is off.
        return ((TextView) activity.findViewById(id)).getCompoundDrawables()[3].getLevel();
    }

    @Test
    public void screenShowsTemperatureAndWritesFanStateAndStartsService() {
        MainActivity activity = start();
        String temp = ((TextView) activity.findViewById(R.id.tv_temp)).getText().toString();
        // The reading is cast to int, which truncates, so a reading of 47.8 is expected to show as
        // "CPU: 47°C".
        assertEquals("CPU: " + (int) MyFileUtils.getTemp() + "°C", temp);
        // With no switch files present, starting the screen must record FAN_OFF as the newest
        // command.
        assertEquals(FAN_OFF, last());
        Intent service = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService();
        assertEquals(FAN_Service.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void autoSwitchTogglesModeAndResetsManualSwitch() {
        // The manual switch is preset to "1" so the test can see that turning auto mode on resets
        // it to "0".
        MyFileUtils.writeFileData("1", "fan_manual_swtich");
        MainActivity activity = start();
        activity.findViewById(R.id.tv_auto).performClick();
        assertEquals("1", MyFileUtils.readFileData("fanType"));
        assertEquals("0", MyFileUtils.readFileData("fan_manual_swtich"));
        assertEquals(1, bottomLevel(activity, R.id.tv_auto));
        assertEquals(0, bottomLevel(activity, R.id.tv_manual));

        // A second click on the auto switch turns the mode back off: fanType becomes "0" and the
        // bottom level of the auto switch returns to 0.
        activity.findViewById(R.id.tv_auto).performClick();
        assertEquals("0", MyFileUtils.readFileData("fanType"));
        assertEquals(0, bottomLevel(activity, R.id.tv_auto));
    }

    @Test
    public void manualSwitchTurnsFanOnAndOffButIsIgnoredInAuto() {
        MainActivity activity = start();
        ImageView fan = activity.findViewById(R.id.iv_fan);
        activity.findViewById(R.id.tv_manual).performClick();
        assertEquals("1", MyFileUtils.readFileData("fan_manual_swtich"));
        assertEquals(1, bottomLevel(activity, R.id.tv_manual));
        assertTrue(fan.getDrawable() instanceof AnimationDrawable);
        assertEquals(FAN_ON, last());

        activity.findViewById(R.id.tv_manual).performClick();
        assertEquals("0", MyFileUtils.readFileData("fan_manual_swtich"));
        assertEquals(FAN_OFF, last());

        // Once auto mode is on, a click on the manual switch leaves its file at "0".
        activity.findViewById(R.id.tv_auto).performClick();
        activity.findViewById(R.id.tv_manual).performClick();
        assertEquals("0", MyFileUtils.readFileData("fan_manual_swtich"));
    }

    @Test
    public void autoModeFollowsThresholdAgainstReading() {
        MainActivity activity = start();
        int reading = (int) MyFileUtils.getTemp();
        // A threshold one below the reading (49 for a reading of 50) must turn the fan on when
        // auto mode is entered.
        SharedPreferencesUtils.setFan(activity, reading - 1);
        activity.findViewById(R.id.tv_auto).performClick();
        assertEquals(FAN_ON, last());

        SharedPreferencesUtils.setFan(activity, reading + 10);
        // With the threshold 10 above the reading, the first click leaves auto mode and the second
        // enters it again, so the newest command comes from auto mode with the new threshold.
        activity.findViewById(R.id.tv_auto).performClick();
        activity.findViewById(R.id.tv_auto).performClick();
        assertEquals(FAN_OFF, last());
    }

    @Test
    public void thresholdDialogSetsValueAndEmptyEntryKeepsIt() {
        MainActivity activity = start();
        int threshold = (int) MyFileUtils.getTemp() + 7;
        activity.findViewById(R.id.tv_temp).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editor = (EditText) shadowOf(dialog).getView();
        // The editor opens holding "85" when no threshold has been stored yet.
        assertEquals("85", editor.getText().toString());
        editor.setText(String.valueOf(threshold));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the button click before the stored
        // threshold is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(threshold, SharedPreferencesUtils.getFan(activity));

        activity.findViewById(R.id.tv_temp).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(threshold, SharedPreferencesUtils.getFan(activity));
    }

    @Test
    public void logoFromExternalStorageIsShown() throws Exception {
        File logo = new File(MyFileUtils.FileName_SD);
        logo.getParentFile().mkdirs();
        // A 4 by 3 bitmap is written to the logo path before start(), so a shown width of 4 proves
        // the image came from that file.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the saved file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = start();
        ImageView view = activity.findViewById(R.id.iv_logo);
        assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void bootBroadcastStartsServiceWhichReappliesStateEvery3s() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the boot receiver run before the test looks for the service it started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(FAN_Service.class.getName(), started.getComponent().getClassName());

        // The service is created from the exact intent the receiver started, then given one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(FAN_Service.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is taken after the first idle, so only commands from the next tick are
        // counted.
        int before = TWUtil.WRITTEN.size();
        MyFileUtils.writeFileData("1", "fan_manual_swtich");
        // Changing the manual switch between ticks and then advancing the clock by 3 seconds must
        // produce FAN_ON in the log and a fanSwitch file holding "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(before + 1, TWUtil.WRITTEN.size());
        assertEquals(FAN_ON, last());
        assertEquals("1", MyFileUtils.readFileData("fanSwitch"));
    }
}
