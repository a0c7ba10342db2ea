package com.pelvivel.xtlibrary.twproject.theme;

/**
 * What a theme switch is about: the path of the theme apk, set by ThemeHelper, and the plug-in
 * loaded from it, set by ThemeManager before the finish callbacks.
 */
public class ThemeSwitchInfo {
    private String themePath;
    private ThemePlugin plugin;

    public String getThemePath() {
        return themePath;
    }

    public void setThemePath(String themePath) {
        this.themePath = themePath;
    }

    /**
     * Null until the first switch with this info has loaded a plug-in.
     */
    public ThemePlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(ThemePlugin plugin) {
        // Each switch with this info overwrites it, with the local plug-in when the apk does not
        // load.
        this.plugin = plugin;
    }
}
