/*
 * Listener contract for theme switching: start and finish callbacks, an onThemeSwitching veto, and
 * one priority getter per callback.
 */
package com.pelvivel.xtlibrary.twproject.theme;

public interface IThemeSwitchStatus {
    void onThemeSwitchStart(ThemeSwitchInfo info);
    void onThemeSwitchFinish(ThemeSwitchInfo info, boolean result);

    /**
     * 优先级，值越大优先级越高
     */
    int getOnSwitchingPriority();
    int getOnStartPriority();
    int getOnFinishPriority();

    /**
     * 返回true，拦截（终止）主题切换操作
     */
    boolean onThemeSwitching(ThemeSwitchInfo fromInfo);
}
