/*
 * Checks that XTActivity loads a configured theme apk as a plugin context and reloads it on a
 * theme broadcast. configure copies the build's resource apk into a folder under /data/tw/theme
 * and writes theme_config.json naming that folder. ThemedActivity notes each finished switch as
 * its result and apk path. A notify_theme_change broadcast with type 1 must not reload. One
 * without it must load the apk from the newly configured folder into a new context.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;
import com.tw.zenvabex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** An XTActivity with a theme apk name loads the configured theme apk and reloads it on change. */
@RunWith(RobolectricTestRunner.class)
public class XTActivityThemeTest {

    /**
     * An absolute path on the machine running the test, so tearDown must delete what configure
     * wrote there.
     */
    private static final File THEME_DIR = new File("/data/tw/theme");
    private static final String APK_NAME = "BluetoothTheme.apk";

    /** A screen of a head-unit app with a theme; it notes the apk of each finished switch. */
    public static class ThemedActivity extends XTActivity<BasePresenter> {
        final List<String> loaded = new ArrayList<>();

        @Override
        public BasePresenter getPresenter() {
            return null;
        }

        @Override
        public String getThemeApkName() {
            return APK_NAME;
        }

        @Override
        public ThemeSwitchInfo getThemeInfo() {
            return new ThemeSwitchInfo();
        }

        @Override
        public void onThemeSwitchFinish(ThemeSwitchInfo info, boolean result) {
            // super runs first so the activity's own switch handling is kept; only then is the
            // switch noted.
            super.onThemeSwitchFinish(info, result);
            loaded.add(result + ":" + info.getPlugin().getLocation());
        }
    }

    private ActivityController<ThemedActivity> controller;

    @After
    public void tearDown() {
        // controller stays null if configure throws, so only a built activity is shut down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        delete(THEME_DIR);
        // Removes /data/tw too when nothing else is left in it.
        THEME_DIR.getParentFile().delete();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because a folder deletes only when it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Writes theme_config.json with the common folder dir, and puts the build's resource apk there. */
    private static String configure(String dir) throws Exception {
        // test_config.properties on the test classpath names the resource apk the build produced,
        // under android_resource_apk.
        Properties config = new Properties();
        try (InputStream in = XTActivityThemeTest.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(dir, APK_NAME);
        apk.getParentFile().mkdirs();
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // THEME_DIR exists here only because mkdirs above made it:
        // configure("/data/tw/theme/common") creates /data/tw/theme/common and all its parents.
        try (FileOutputStream out = new FileOutputStream(new File(THEME_DIR, "theme_config.json"))) {
            out.write(("{\"dayNightMode\":false,\"commonSubThemeDir\":\"" + dir + "\"}").getBytes("UTF-8"));
        }
        return apk.getPath();
    }

    @Test
    public void themeApkLoadsAsPluginAndReloadsOnThemeChange() throws Exception {
        String first = configure("/data/tw/theme/common");
        controller = Robolectric.buildActivity(ThemedActivity.class).setup();
        ThemedActivity activity = controller.get();
        assertEquals(Arrays.asList("true:" + first), activity.loaded);
        Context plugin = activity.pluginContext;
        // The plugin context must use the apk's resources, not the activity's, yet resolve the
        // same app_name string id.
        assertNotSame(activity.getResources(), plugin.getResources());
        assertEquals("Fan", plugin.getString(R.string.app_name));

        String second = configure("/data/tw/theme/common2");
        // type 1 leaves the theme alone: loaded keeps one entry although the config already names
        // common2.
        Intent unchanged = new Intent("notify_theme_change").putExtra("type", 1);
        RuntimeEnvironment.getApplication().sendBroadcast(unchanged);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.loaded.size());

        // Without the extra the switch runs again and picks up the second folder's apk in a new
        // context.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("notify_theme_change"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("true:" + first, "true:" + second), activity.loaded);
        assertEquals("Fan", activity.pluginContext.getString(R.string.app_name));
        assertNotSame(plugin, activity.pluginContext);
    }
}
