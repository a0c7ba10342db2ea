package com.pelvivel.xtlibrary.twproject.theme;

/**
 * Helpers that prepare a theme switch.
 */
public class ThemeHelper {

    /**
     * Points the switch info at the theme apk at path, and returns it.
     */
    public static ThemeSwitchInfo getThemeSwitchInfo(String path, ThemeSwitchInfo info) {
        // Only the path changes; any plug-in info already holds stays.
        info.setThemePath(path);
        return info;
    }
}
