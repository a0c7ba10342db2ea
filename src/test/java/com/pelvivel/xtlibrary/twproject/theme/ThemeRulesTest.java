/*
 * Tests two parts of the theme code: ThemeUtil.parsingThemeConfig choosing a sub-theme folder from
 * a JSON config and the clock, and ThemeManager calling registered switch listeners. subThemePath
 * writes a config into a temporary file and returns the path formed from the chosen folder and the
 * apk name. Each Listener registers itself when it is constructed and also adds itself to
 * listeners, so tearDown can unregister it and no registration carries into a later test. Each
 * listener appends one line to calls at every step, and the tests compare that list with the
 * expected order.
 */
package com.pelvivel.xtlibrary.twproject.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/** The sub-theme folder chosen from theme_config.json, and the order and stop of a theme switch. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    /** A listener with its own priorities for the three steps; stop makes it end the switch. */
    private class Listener implements IThemeSwitchStatus {
        final String name;
        /**
         * These are the priorities returned for the three steps; the second test shows that a
         * higher value is called earlier.
         */
        final int start;
        final int switching;
        final int finish;
        boolean stop;

        Listener(String name, int start, int switching, int finish) {
            this.name = name;
            this.start = start;
            this.switching = switching;
            this.finish = finish;
            listeners.add(this);
            // Registration happens in the constructor, so creating a Listener is all a test needs
            // to take part in a switch.
            ThemeManager.get().registerThemeSwitchStatus(this);
        }

        @Override
        public void onThemeSwitchStart(ThemeSwitchInfo info) {
            calls.add("start " + name);
        }

        @Override
        public boolean onThemeSwitching(ThemeSwitchInfo info) {
            calls.add("switching " + name);
            return stop;
        }

        @Override
        public void onThemeSwitchFinish(ThemeSwitchInfo info, boolean result) {
            calls.add("finish " + name + " " + result);
        }

        @Override
        public int getOnSwitchingPriority() {
            return switching;
        }

        @Override
        public int getOnStartPriority() {
            return start;
        }

        @Override
        public int getOnFinishPriority() {
            return finish;
        }
    }

    @After
    public void tearDown() {
        for (Listener listener : listeners) {
            ThemeManager.get().unregisterThemeSwitchStatus(listener);
        }
    }

    private static int minutes(int minutes) {
        // Wraps a count of minutes into 0..1439. Adding a day first keeps inputs down to one day
        // negative in range, e.g. -90 becomes 1350 (22:30).
        return (minutes + 24 * 60) % (24 * 60);
    }

    /** Parses a config with the given mode and night hours, and returns the sub-theme path. */
    private String subThemePath(boolean dayNightMode, int nightStart, int nightEnd) throws Exception {
        File json = folder.newFile();
        // Minutes are split into hour and minute fields, e.g. 1350 gives hour 22 and minute 30.
        String text = "{\"dayNightMode\":" + dayNightMode
                + ",\"commonSubThemeDir\":\"/c\",\"daySubThemeDir\":\"/d\",\"nightSubThemeDir\":\"/n\""
                + ",\"nightStartTimeHour\":" + nightStart / 60 + ",\"nightStartTimeMinute\":" + nightStart % 60
                + ",\"nightEndTimeHour\":" + nightEnd / 60 + ",\"nightEndTimeMinute\":" + nightEnd % 60 + "}";
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write(text.getBytes("UTF-8"));
        }
        ThemeConfig config = new ThemeConfig();
        // The returned path is this apk name under the chosen folder, as in "/n/Radio.apk".
        config.setSubThemeApkName("Radio.apk");
        ThemeUtil.parsingThemeConfig(config, json.getPath());
        return config.getSubThemePath();
    }

    @Test
    public void subThemeFolderFollowsDayNightModeAndNightHours() throws Exception {
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Two hours either side of now, so a run that crosses an hour or midnight keeps its answer.
        int before = minutes(now - 120);
        int after = minutes(now + 120);
        // With dayNightMode false the common folder is chosen, whatever the night hours.
        assertEquals("/c/Radio.apk", subThemePath(false, before, after));
        assertEquals("/n/Radio.apk", subThemePath(true, before, after));
        // A night from two to four hours ahead does not hold now, so the day folder is chosen.
        assertEquals("/d/Radio.apk", subThemePath(true, after, minutes(now + 240)));
        // A night over midnight (start later than end) that holds now.
        int start = now >= 12 * 60 ? before : 20 * 60;
        int end = now >= 12 * 60 ? 5 * 60 : after;
        assertEquals("/n/Radio.apk", subThemePath(true, start, end));
    }

    @Test
    public void listenersAreCalledByEachStepsPriorityAndTrueStopsTheSwitch() throws Exception {
        Properties config = new Properties();
        try (InputStream in = getClass().getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The apk named in the test build's config is the theme to switch to.
        String apk = config.getProperty("android_resource_apk");
        Listener a = new Listener("a", 1, 3, 2);
        new Listener("b", 3, 2, 1);
        new Listener("c", 2, 1, 3);
        ThemeSwitchInfo info = ThemeHelper.getThemeSwitchInfo(apk, new ThemeSwitchInfo());
        ThemeManager.get().notifyThemeSwitchStart(info);
        // Each step orders the listeners by its own priority, highest first: start goes b(3) c(2)
        // a(1), switching a(3) b(2) c(1), and finish c(3) a(2) b(1), each with result true.
        assertEquals(Arrays.asList("start b", "start c", "start a",
                "switching a", "switching b", "switching c",
                "finish c true", "finish a true", "finish b true"), calls);
        // After a full switch, the info's plugin is loaded from that apk.
        assertEquals(apk, info.getPlugin().getLocation());

        calls.clear();
        a.stop = true;
        info = ThemeHelper.getThemeSwitchInfo(apk, new ThemeSwitchInfo());
        ThemeManager.get().notifyThemeSwitchStart(info);
        // a is switched first and returns true, so b and c never get switching and no listener
        // gets finish.
        assertEquals(Arrays.asList("start b", "start c", "start a", "switching a"), calls);
        // A stopped switch leaves the info without a plugin.
        assertNull(info.getPlugin());
    }
}
