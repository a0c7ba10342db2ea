package com.pelvivel.xtlibrary.twproject.theme;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs theme switches: tells the registered listeners that a switch starts, asks them whether it
 * may go on, loads the theme apk as a plug-in and tells them it finished. Each step calls the
 * listeners in the order of that step's priority, highest first.
 */
public class ThemeManager {
    private static final String TAG = "ThemeManager";

    /**
     * volatile so that a thread passing the unlocked check in get() sees a fully built instance.
     */
    private static volatile ThemeManager themeManager;

    private static final Comparator<IThemeSwitchStatus> ORDER_START = new Comparator<IThemeSwitchStatus>() {
        @Override
        public int compare(IThemeSwitchStatus a, IThemeSwitchStatus b) {
            // The arguments are reversed so higher priorities sort first; Integer.compare cannot
            // overflow the way a subtraction can.
            return Integer.compare(b.getOnStartPriority(), a.getOnStartPriority());
        }
    };

    private static final Comparator<IThemeSwitchStatus> ORDER_SWITCHING = new Comparator<IThemeSwitchStatus>() {
        @Override
        public int compare(IThemeSwitchStatus a, IThemeSwitchStatus b) {
            return Integer.compare(b.getOnSwitchingPriority(), a.getOnSwitchingPriority());
        }
    };

    private static final Comparator<IThemeSwitchStatus> ORDER_FINISH = new Comparator<IThemeSwitchStatus>() {
        @Override
        public int compare(IThemeSwitchStatus a, IThemeSwitchStatus b) {
            return Integer.compare(b.getOnFinishPriority(), a.getOnFinishPriority());
        }
    };

    private final List<IThemeSwitchStatus> mSwitchStatusList = new ArrayList<>();
    /**
     * Kept after the first successful lookup; while the lookup fails it stays null and is tried
     * again on the next call.
     */
    private Context mHostContext;

    private ThemeManager() {
    }

    public static ThemeManager get() {
        if (themeManager == null) {
            synchronized (ThemeManager.class) {
                if (themeManager == null) {
                    themeManager = new ThemeManager();
                }
            }
        }
        return themeManager;
    }

    /**
     * The host application, which plug-ins are loaded against.
     */
    public Context getHostContext() {
        if (mHostContext == null) {
            try {
                // currentApplication is static and takes no arguments, hence the null target and
                // no args.
                mHostContext = (Context) ReflectUtil.invoke(
                        Class.forName("android.app.ActivityThread"), null, "currentApplication");
            } catch (Exception e) {
                DFLog.e(TAG, e);
            }
        }
        return mHostContext;
    }

    /**
     * Registering a listener again keeps it once.
     */
    public void registerThemeSwitchStatus(IThemeSwitchStatus status) {
        synchronized (mSwitchStatusList) {
            // contains compares by equals, so an equal but distinct listener is not added twice.
            if (!mSwitchStatusList.contains(status)) {
                mSwitchStatusList.add(status);
            }
        }
    }

    public void unregisterThemeSwitchStatus(IThemeSwitchStatus status) {
        synchronized (mSwitchStatusList) {
            mSwitchStatusList.remove(status);
        }
    }

    /**
     * Switches to the theme apk of info: start, then switching, where a listener returning true
     * stops the switch there, then the plug-in is loaded into info and finish reports whether it
     * loaded. An apk that does not load leaves info with the host's own resources (the local
     * plug-in).
     */
    public void notifyThemeSwitchStart(ThemeSwitchInfo info) {
        for (IThemeSwitchStatus status : sorted(ORDER_START)) {
            status.onThemeSwitchStart(info);
        }
        for (IThemeSwitchStatus status : sorted(ORDER_SWITCHING)) {
            if (status.onThemeSwitching(info)) {
                // Listeners after the one that stops are not asked, nothing is loaded and no
                // finish callback is sent.
                return;
            }
        }
        // A null result means the apk did not load.
        ThemePlugin plugin = ThemePlugin.create(this, getHostContext(), new File(info.getThemePath()));
        boolean result = plugin != null;
        info.setPlugin(result ? plugin : ThemePlugin.createLocal(this));
        for (IThemeSwitchStatus status : sorted(ORDER_FINISH)) {
            status.onThemeSwitchFinish(info, result);
        }
    }

    /**
     * A copy of the listeners, highest priority first; listeners of equal priority keep the order
     * they registered in.
     */
    private List<IThemeSwitchStatus> sorted(Comparator<IThemeSwitchStatus> order) {
        List<IThemeSwitchStatus> list;
        synchronized (mSwitchStatusList) {
            // The copy is taken under the lock, and sorting and callbacks run outside it. A
            // listener may then register or unregister during a callback without breaking this
            // loop.
            list = new ArrayList<>(mSwitchStatusList);
        }
        Collections.sort(list, order);
        return list;
    }
}
