/*
 * Drives RadioPresenter through a BaseRadioActivity subclass whose callbacks append short text
 * lines to shown, while TWUtil.WRITTEN records each command sent to the radio as comma-joined
 * decimal numbers. Radio messages come in through deliver, which runs the main looper straight
 * after, so handlers have run before any assertion. startOnBand puts the screen on a known band
 * and empties both logs, so tests can compare exact sequences. Preset names are saved as files
 * under /data/tw and deleted afterwards.
 */
package com.pelvivel.xtlibrary.twproject.radio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.tw.john.TWUtil;

import com.pelvivel.xtlibrary.twproject.XTManageTest;
import com.pelvivel.xtlibrary.twproject.activity.BaseRadioActivity;
import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.radio.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A radio screen built on BaseRadioActivity, driven through its RadioPresenter and the MCU link. */
@RunWith(RobolectricTestRunner.class)
public class RadioPresenterTest {

    /**
     * saveName writes radio_name_<band> here. tearDown removes the files for bands 0 to 2, and the
     * folder only if setUp created it.
     */
    private static final File DIR = new File("/data/tw");

    /** A head-unit radio screen: loads the radio data when created and records what it is shown. */
    public static class RadioScreen extends BaseRadioActivity {
        /**
         * Lines in arrival order, such as "band 0" or "preset 4", so tests can check order as well
         * as content.
         */
        final List<String> shown = new ArrayList<>();
        FreqPs[] list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mPresenter.initRadioData();
        }

        @Override
        public String initPresenterTag() {
            return "RadioScreen";
        }

        @Override
        public void onBandValue(int band) {
            shown.add("band " + band);
        }

        @Override
        public void onRadioFreq(int freq) {
            shown.add("freq " + freq);
        }

        @Override
        public void onRadioPsMsg(String ps) {
            shown.add("ps " + ps);
        }

        @Override
        public void setRadioRegion(int min, int max, int config, int band, int region) {
            shown.add("region " + min + "-" + max + " step " + config + " band " + band + " in " + region);
        }

        @Override
        public void onRadioCollectList(FreqPs[] list) {
            this.list = list;
        }

        @Override
        public void onRadioCollectListItem(int index) {
            shown.add("preset " + index);
        }

        @Override
        public void onRadioREG(boolean on) {
            shown.add("REG " + on);
        }

        @Override
        public void onRadioTA(boolean on) {
            shown.add("TA " + on);
        }

        @Override
        public void onRadioAF(boolean on) {
            shown.add("AF " + on);
        }

        @Override
        public void onRadioCurrentPty(int pty) {
            shown.add("pty " + pty);
        }

        @Override
        public void onRdsViewState(boolean on) {
            shown.add("RDS " + on);
        }

        @Override
        public void onMuteState(boolean mute) {
            shown.add("mute " + mute);
        }

        @Override
        public void onRadioPty(boolean on) {
            shown.add("PTY " + on);
        }

        @Override
        public void onRadioKeyNumRecive(int key) {
            shown.add("key " + key);
        }
    }

    private ActivityController<RadioScreen> controller;
    private boolean madeDir;

    @Before
    public void setUp() throws Exception {
        XTManageTest.bindCentre();
        // mkdirs returns false when the folder already exists, so madeDir is true only if this
        // test created it.
        madeDir = DIR.mkdirs();
        TWUtil.WRITTEN.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (int band = 0; band < 3; band++) {
            new File(DIR, "radio_name_" + band).delete();
        }
        if (madeDir) {
            DIR.delete();
        }
    }

    private RadioScreen start() {
        controller = Robolectric.buildActivity(RadioScreen.class).setup();
        return controller.get();
    }

    /** Hands a message from the radio to the open links and runs their handlers. */
    private static void deliver(int what, int arg1, int arg2, Object obj) {
        TWUtil.deliver(what, arg1, arg2, obj);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen on the given band with no scan or RDS flags set, and nothing written. */
    private RadioScreen startOnBand(int band) {
        RadioScreen screen = start();
        deliver(1025, 1, band, null);
        deliver(1025, 0, 0, null);
        deliver(1028, 0, 0, null);
        // Cleared after the band messages, so the lines and writes they caused are not compared.
        screen.shown.clear();
        TWUtil.WRITTEN.clear();
        return screen;
    }

    @Test
    public void screenTakesRadioAndTunesBandSeekAndStep() {
        RadioScreen screen = start();
        // Creating the screen alone sends these three commands.
        assertTrue(TWUtil.WRITTEN.containsAll(Arrays.asList("1030,0", "40448,1", "40465,192,1")));
        deliver(1025, 1, 0, null);
        deliver(1025, 2, 9810, "RADIO 1");
        assertTrue(screen.shown.containsAll(Arrays.asList("band 0", "freq 9810", "ps RADIO 1")));

        TWUtil.WRITTEN.clear();
        RadioPresenter radio = screen.mPresenter;
        radio.setBand();
        radio.setNext();
        radio.setPrev();
        radio.setStepNext();
        radio.setStepPrev();
        radio.setRadioFreq(9000);
        // Each call sends exactly one command; setRadioFreq carries the frequency itself, 9000.
        assertEquals(Arrays.asList("1025,5,1", "1025,1,0", "1025,1,1", "1025,2,0", "1025,2,1",
                "1026,255,9000"), TWUtil.WRITTEN);

        // After pause, band changes write nothing: the six commands plus the pause line make
        // seven.
        controller.pause();
        assertEquals("40448,129", TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1));
        radio.setBand(2);
        radio.bandAM();
        assertEquals(7, TWUtil.WRITTEN.size());
        // Destroy still sends one more command, and it comes last.
        controller.stop().destroy();
        controller = null;
        assertEquals("40465,192,129", TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1));
    }

    @Test
    public void bandsCycleAndCarryTheirRegionLimits() {
        RadioScreen screen = startOnBand(1);
        screen.mPresenter.setBand();
        screen.mPresenter.bandFM();
        screen.mPresenter.setBand(3);
        // From band 1, setBand steps to 2 and bandFM returns to 0, while setBand(3) writes
        // nothing.
        assertEquals(Arrays.asList("1025,5,2", "1025,5,0"), TWUtil.WRITTEN);

        // arg1 picks a region field and arg2 gives its value. The shown line pairs region 5 with
        // 531-1620 and step 9, and moving to band 2 turns REG, TA and AF off.
        deliver(1030, 0, 5, null);
        deliver(1030, 3, 1620, null);
        deliver(1030, 4, 531, null);
        deliver(1030, 6, 9, null);
        deliver(1025, 1, 2, null);
        assertTrue(screen.shown.containsAll(Arrays.asList("region 531-1620 step 9 band 2 in 5",
                "REG false", "TA false", "AF false")));
        // On band 2, setBand wraps to 0.
        screen.mPresenter.setBand();
        assertEquals("1025,5,0", TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1));

        // The MCU's reply to the version request: a version-9 radio cycles bands 0 and 1 only.
        deliver(266, 0, 0, "MCU-1-2-0090");
        deliver(1025, 1, 1, null);
        screen.mPresenter.setBand();
        assertEquals("1025,5,0", TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1));
        // 769 with arg1 1 makes isRadioSource true.
        deliver(769, 1, 0, null);
        assertTrue(screen.mPresenter.isRadioSource());
    }

    @Test
    public void presetsStepAroundSavedSlotsAndKeepTheirNames() {
        RadioScreen screen = startOnBand(1);
        deliver(1026, 1, 8750, "ONE");
        // 0x0304 holds slot 4 in its low byte and PTY 3 in the next, as the asserts on slot 4
        // show. Slot 18 is never reported to the screen.
        deliver(1026, 0x0304, 9500, "FOUR");
        deliver(1026, 9, 10100, "NINE");
        deliver(1026, 18, 10200, "OUT");
        // Makes preset 4 the current one.
        deliver(1025, 4, 4, null);
        assertEquals(Arrays.asList("preset 1", "preset 4", "preset 9"), screen.shown);
        FreqPs four = screen.mPresenter.getPsList()[4];
        assertEquals(3, four.mPty);
        assertEquals("FOUR", four.mPs);

        // From 4, next goes to 9 and prev to 1, the nearest saved slots. From 9, next wraps to 1;
        // from 1, prev wraps to 9.
        screen.mPresenter.next();
        screen.mPresenter.prev();
        deliver(1025, 4, 9, null);
        screen.mPresenter.next();
        deliver(1025, 4, 1, null);
        screen.mPresenter.prev();
        assertEquals(Arrays.asList("1026,9,1", "1026,1,1", "1026,1,1", "1026,9,1"), TWUtil.WRITTEN);

        // The edited name is saved and shown again by the reopened screen. Unnamed slot 1 shows an
        // empty string.
        four.mXPs = "Home";
        screen.mPresenter.saveName();
        controller.pause().stop().destroy();
        screen = start();
        assertEquals("Home", screen.list[4].mXPs);
        assertEquals("", screen.list[1].mXPs);
        // After the move to band 0, loadName leaves slot 4 with no name, so a name belongs to the
        // band it was saved on.
        deliver(1025, 1, 0, null);
        screen.mPresenter.loadName();
        assertNull(screen.list[4].mXPs);
    }

    @Test
    public void rdsSwitchesFollowTheirFlagsAndAreOffOnAm() {
        RadioScreen screen = startOnBand(0);
        // The RDS view starts off, so the later message that turns it on shows RDS true last.
        deliver(1030, 7, 0, null);
        screen.shown.clear();
        // 0x24 turns REG and TA on; 0x64 adds the 0x40 bit, and AF with it. arg2 0x0305 gives PTY
        // 5 both times.
        deliver(1028, 0x24, 0x0305, "NEWS");
        deliver(1028, 0x64, 0x0305, "NEWS");
        deliver(1030, 7, 1, null);
        assertEquals(Arrays.asList("REG true", "TA true", "pty 5", "ps NEWS", "AF true", "pty 5",
                "ps NEWS", "RDS true"), screen.shown);

        // Each switch that is on is turned off, each with its own 1028 command.
        screen.mPresenter.setREG();
        screen.mPresenter.setTA();
        screen.mPresenter.setAF();
        assertEquals(Arrays.asList("1028,3,0", "1028,1,0", "1028,0,0"), TWUtil.WRITTEN);
        // On band 2 the same three switches write nothing.
        deliver(1025, 1, 2, null);
        TWUtil.WRITTEN.clear();
        screen.mPresenter.setTA();
        screen.mPresenter.setAF();
        screen.mPresenter.setREG();
        assertTrue(TWUtil.WRITTEN.isEmpty());
    }

    @Test
    public void muteScanEndAndWheelKeys() {
        RadioScreen screen = startOnBand(0);
        screen.mPresenter.setMuteState();
        // The mute shown follows the top bit of 515's arg1.
        deliver(515, 0x80000000, 0, null);
        deliver(515, 0, 0, null);
        assertEquals(Arrays.asList("mute true", "mute false"), screen.shown);
        // Setting and then clearing the 0x80 scan flag ends the scan, which writes 1026,0,0.
        deliver(1025, 0, 0x80, null);
        deliver(1025, 0, 0, null);
        assertEquals(Arrays.asList("513,2,3,null", "1026,0,0"), TWUtil.WRITTEN);

        TWUtil.WRITTEN.clear();
        deliver(1026, 3, 9000, "THREE");
        // Each key code in 513's arg2 sends one command, in the order listed.
        deliver(513, 0, 22, null);
        deliver(513, 0, 21, null);
        deliver(513, 1, 19, null);
        deliver(513, 0, 33, null);
        assertEquals(Arrays.asList("1025,1,0", "1025,1,1", "1026,3,0", "1025,5,1"), TWUtil.WRITTEN);

        // With 40448's arg1 at 0, key 51 never reaches the screen; with arg1 1 it arrives once, as
        // key 2.
        deliver(40448, 0, 0, null);
        deliver(513, 0, 51, null);
        deliver(40448, 1, 0, null);
        deliver(513, 0, 51, null);
        assertEquals(1, Collections.frequency(screen.shown, "key 2"));

        // With PTY on and a name on slot 3, key 84 turns PTY off, clears that name, writes
        // 1025,0,0 and saves band 0's names file.
        screen.mPresenter.setPty(true);
        screen.mPresenter.getPsList()[3].mXPs = "Jazz";
        deliver(513, 0, 84, null);
        assertTrue(screen.shown.contains("PTY false"));
        assertNull(screen.mPresenter.getPsList()[3].mXPs);
        assertEquals("1025,0,0", TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1));
        assertTrue(new File(DIR, "radio_name_0").exists());
    }

    @Test
    public void serviceTeardownClosesTheRadioOnceWhenCalledAgain() throws Exception {
        RadioPresenter radio = start().mPresenter;
        controller.pause().stop().destroy();
        controller = null;
        // Fetched before the calls, so the finally block can clear mRadioModel whatever happens.
        Field model = RadioModel.class.getDeclaredField("mRadioModel");
        model.setAccessible(true);
        try {
            // Runs after the screen is gone. The model then reports not ready, and the second call
            // has to return without an error.
            radio.onServiceDestroy("RadioService");
            assertFalse(radio.mModel.isPresenterReady());
            radio.onServiceDestroy("RadioService");
        } finally {
            // The next screen gets a model that opens the radio again.
            model.set(null, null);
        }
    }
}
