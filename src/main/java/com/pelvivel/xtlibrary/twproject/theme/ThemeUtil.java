package com.pelvivel.xtlibrary.twproject.theme;

import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;

/**
 * Reads the shared theme configuration.
 */
public class ThemeUtil {
    private static final String TAG = "ThemeUtil";

    /**
     * Fills config from the JSON file at jsonPath, whose keys are ThemeConfig's own field names
     * (a missing key keeps the value config has), then sets the sub-theme path: the sub-theme apk
     * name in the common folder, or with dayNightMode in the night folder during the night hours
     * and in the day folder otherwise. A file that cannot be read or parsed leaves config as it
     * was.
     */
    public static void parsingThemeConfig(ThemeConfig config, String jsonPath) {
        try {
            // The whole file parses before any setter runs, and the opt getters below do not
            // throw. So config is either filled completely or left untouched.
            JSONObject json = new JSONObject(FileUtils.readFile(jsonPath));
            config.setDayNightMode(json.optBoolean("dayNightMode", config.isDayNightMode()));
            config.setCommonLauncherThemeDir(json.optString("commonLauncherThemeDir", config.getCommonLauncherThemeDir()));
            config.setCommonSubThemeDir(json.optString("commonSubThemeDir", config.getCommonSubThemeDir()));
            config.setDayLauncherThemeDir(json.optString("dayLauncherThemeDir", config.getDayLauncherThemeDir()));
            config.setDaySubThemeDir(json.optString("daySubThemeDir", config.getDaySubThemeDir()));
            config.setNightLauncherThemeDir(json.optString("nightLauncherThemeDir", config.getNightLauncherThemeDir()));
            config.setNightSubThemeDir(json.optString("nightSubThemeDir", config.getNightSubThemeDir()));
            // The two time strings are only copied; isNightTime reads the hour and minute fields.
            config.setNightModeStartTime(json.optString("nightModeStartTime", config.getNightModeStartTime()));
            config.setNightModeEndTime(json.optString("nightModeEndTime", config.getNightModeEndTime()));
            // optInt also accepts a numeric string and keeps the old value for anything else.
            config.setNightStartTimeHour(json.optInt("nightStartTimeHour", config.getNightStartTimeHour()));
            config.setNightStartTimeMinute(json.optInt("nightStartTimeMinute", config.getNightStartTimeMinute()));
            config.setNightEndTimeHour(json.optInt("nightEndTimeHour", config.getNightEndTimeHour()));
            config.setNightEndTimeMinute(json.optInt("nightEndTimeMinute", config.getNightEndTimeMinute()));
        } catch (Exception e) {
            DFLog.e(TAG, e);
            // On failure the sub-theme path is not recomputed either.
            return;
        }

        String dir;
        if (!config.isDayNightMode()) {
            dir = config.getCommonSubThemeDir();
        } else if (isNightTime(config)) {
            dir = config.getNightSubThemeDir();
        } else {
            dir = config.getDaySubThemeDir();
        }
        // E.g. dir "/themes/night" and apk name "sub.apk" give "/themes/night/sub.apk".
        config.setSubThemePath(new File(dir, config.getSubThemeApkName()).getPath());
    }

    /**
     * Whether now is in the night hours, from the start time up to, not including, the end time;
     * a start later than the end runs over midnight (e.g. 19:00 to 7:00), and equal times make no
     * night.
     */
    private static boolean isNightTime(ThemeConfig config) {
        Calendar calendar = Calendar.getInstance();
        // Minutes since local midnight, e.g. 19:30 is 1170.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int start = config.getNightStartTimeHour() * 60 + config.getNightStartTimeMinute();
        int end = config.getNightEndTimeHour() * 60 + config.getNightEndTimeMinute();
        if (start <= end) {
            return now >= start && now < end;
        }
        // E.g. start 1140 (19:00) and end 420 (7:00): 23:00 (1380) and 6:59 (419) are night, while
        // 12:00 (720) is not.
        return now >= start || now < end;
    }
}
