/*
 * Holds theme settings: apk file names, current launcher and sub theme paths, common, day and
 * night directory pairs, a day-night flag, and the night window both as strings and as hour and
 * minute fields. Members are plain getters and setters with no validation. Setting a time string
 * does not change the hour and minute fields, nor the reverse. getThemePathType derives a path
 * category from the sub theme path alone.
 */
package com.pelvivel.xtlibrary.twproject.theme;

public class ThemeConfig {
    /**
     * 存放 Theme 配置的 json 文件路径名
     */
    public static final String THEME_CONFIG_JSON_FILE = "/data/tw/theme/theme_config.json";
    /**
     * Theme 更新通知的标识
     */
    public static final String NOTIFY_THEME_CHANGE = "notify_theme_change";

    /**
     * 主题应用类型
     */
    private static final int THEME_TYPE = 2;

    /**
     * 动态主题 apk 文件名
     */
    public String launcherThemeApkName = "LauncherTheme.apk";

    /**
     * Defaults to a name distinct from launcherThemeApkName; like it, this is public and also has
     * a setter.
     */
    public String subThemeApkName = "BluetoothTheme.apk";

    /**
     * 动态主题 apk 路径
     */
    private String launcherThemePath = "";

    /**
     * getThemePathType reads only this field; while it stays empty, that method returns 0.
     */
    private String subThemePath = "";

    /**
     * Defaults to false until set.
     */
    private boolean dayNightMode;

    /**
     * 公共主题路径
     */
    private String commonLauncherThemeDir = "";

    /**
     * Sub theme counterpart of commonLauncherThemeDir; the day and night pairs below follow the
     * same launcher/sub split.
     */
    private String commonSubThemeDir = "";

    /**
     * 日主题路径
     */
    private String dayLauncherThemeDir = "";

    private String daySubThemeDir = "";

    /**
     * 夜主题路径
     */
    private String nightLauncherThemeDir = "";

    private String nightSubThemeDir = "";

    /**
     * 夜间模式开始时间
     */
    private String nightModeStartTime = "";

    /**
     * 夜间模式结束时间
     */
    private String nightModeEndTime = "";

    /**
     * These four default to 0, an 00:00 window, until set.
     */
    private int nightStartTimeHour;
    private int nightStartTimeMinute;
    private int nightEndTimeHour;
    private int nightEndTimeMinute;


    public String getLauncherThemeApkName() {
        return launcherThemeApkName;
    }

    public void setLauncherThemeApkName(String launcherThemeApkName) {
        this.launcherThemeApkName = launcherThemeApkName;
    }

    public String getSubThemeApkName() {
        return subThemeApkName;
    }

    public void setSubThemeApkName(String subThemeApkName) {
        this.subThemeApkName = subThemeApkName;
    }

    public String getLauncherThemePath() {
        return launcherThemePath;
    }

    public void setLauncherThemePath(String launcherThemePath) {
        this.launcherThemePath = launcherThemePath;
    }

    public String getSubThemePath() {
        return subThemePath;
    }

    public void setSubThemePath(String subThemePath) {
        this.subThemePath = subThemePath;
    }

    public boolean isDayNightMode() {
        return dayNightMode;
    }

    public void setDayNightMode(boolean dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    public String getCommonLauncherThemeDir() {
        return commonLauncherThemeDir;
    }

    public void setCommonLauncherThemeDir(String commonLauncherThemeDir) {
        this.commonLauncherThemeDir = commonLauncherThemeDir;
    }

    public String getCommonSubThemeDir() {
        return commonSubThemeDir;
    }

    public void setCommonSubThemeDir(String commonSubThemeDir) {
        this.commonSubThemeDir = commonSubThemeDir;
    }

    public String getDayLauncherThemeDir() {
        return dayLauncherThemeDir;
    }

    public void setDayLauncherThemeDir(String dayLauncherThemeDir) {
        this.dayLauncherThemeDir = dayLauncherThemeDir;
    }

    public String getDaySubThemeDir() {
        return daySubThemeDir;
    }

    public void setDaySubThemeDir(String daySubThemeDir) {
        this.daySubThemeDir = daySubThemeDir;
    }

    public String getNightLauncherThemeDir() {
        return nightLauncherThemeDir;
    }

    public void setNightLauncherThemeDir(String nightLauncherThemeDir) {
        this.nightLauncherThemeDir = nightLauncherThemeDir;
    }

    public String getNightSubThemeDir() {
        return nightSubThemeDir;
    }

    public void setNightSubThemeDir(String nightSubThemeDir) {
        this.nightSubThemeDir = nightSubThemeDir;
    }

    public String getNightModeStartTime() {
        return nightModeStartTime;
    }

    public void setNightModeStartTime(String nightModeStartTime) {
        this.nightModeStartTime = nightModeStartTime;
    }

    public String getNightModeEndTime() {
        return nightModeEndTime;
    }

    public void setNightModeEndTime(String nightModeEndTime) {
        this.nightModeEndTime = nightModeEndTime;
    }

    public int getNightStartTimeHour() {
        return nightStartTimeHour;
    }

    public void setNightStartTimeHour(int nightStartTimeHour) {
        this.nightStartTimeHour = nightStartTimeHour;
    }

    public int getNightStartTimeMinute() {
        return nightStartTimeMinute;
    }

    public void setNightStartTimeMinute(int nightStartTimeMinute) {
        this.nightStartTimeMinute = nightStartTimeMinute;
    }

    public int getNightEndTimeHour() {
        return nightEndTimeHour;
    }

    public void setNightEndTimeHour(int nightEndTimeHour) {
        this.nightEndTimeHour = nightEndTimeHour;
    }

    public int getNightEndTimeMinute() {
        return nightEndTimeMinute;
    }

    public void setNightEndTimeMinute(int nightEndTimeMinute) {
        this.nightEndTimeMinute = nightEndTimeMinute;
    }

    /**
     * getThemePathType returns these ordinals (0, 1, 2), so reordering the constants changes the
     * numbers callers receive.
     */
    public enum THEME_PATH_TYPE{
        THEME_PATH_DEFAULT,
        THEME_PATH_DAY,
        THEME_PATH_NIGHT
    }

    /**
     * Checks "default", then "day", then "night", case-sensitively, and the first match wins:
     * "/t/default_night" gives 0 and "/t/Day" matches nothing. A null subThemePath, possible
     * through the setter, throws NullPointerException here.
     */
    public int getThemePathType() {
        if (subThemePath.contains("default")) {
            return THEME_PATH_TYPE.THEME_PATH_DEFAULT.ordinal();
        } else if(subThemePath.contains("day")){
            return THEME_PATH_TYPE.THEME_PATH_DAY.ordinal();
        }else if(subThemePath.contains("night")){
            return THEME_PATH_TYPE.THEME_PATH_NIGHT.ordinal();
        }
        // Same value as THEME_PATH_DEFAULT, so an unmatched path cannot be told apart from a
        // default one.
        return 0;
    }

}
