/*
 * Wraps one theme package for resource lookup. create loads an external apk: it builds a fresh
 * AssetManager pointed at the file through reflection, wraps it in Resources with the host's
 * display metrics and configuration, and reads the archive's PackageInfo with signatures. It also
 * hands out a PluginContext bound to this object. createLocal instead reuses the host app's own
 * context, resources and apk. Theme name and id are plain fields set after construction.
 */
package com.pelvivel.xtlibrary.twproject.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;

import java.io.File;

public class ThemePlugin {
    public static final String TAG = "ThemePlugin";
    private final String mLocation;
    private final PackageInfo mPackageInfo;
    private Context mHostContext;
    private Context mPluginContext;
    private Resources mResources;
    private ThemeManager mThemeManager;

    private String themeName;//主题名称
    private String themeId;//主题id

    /**
     * Returns null when construction throws, after printing the stack trace, so callers must check
     * the result.
     */
    public static ThemePlugin create(ThemeManager themeManager, Context context, File apk) {
        ThemePlugin themePlugin = null;
        try {
            themePlugin = new ThemePlugin(themeManager, context, apk);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return themePlugin;
    }

    /**
     * Unlike create, this catches nothing.
     */
    public static ThemePlugin createLocal(ThemeManager themeManager) {
        return new ThemePlugin(themeManager, themeManager.getHostContext());
    }

    private ThemePlugin(ThemeManager themeManager, Context hostContext) {
        mThemeManager = themeManager;
        mHostContext = hostContext;
        // The plugin location is the host's own apk, so getLocation reports the installed app
        // file.
        mLocation = mHostContext.getApplicationInfo().publicSourceDir;
        mPluginContext = hostContext;
        mResources = hostContext.getResources();
        PackageManager packageManager = hostContext.getPackageManager();
        mPackageInfo = packageManager.getPackageArchiveInfo(
                mHostContext.getApplicationInfo().publicSourceDir, PackageManager.GET_SIGNATURES);
    }

    private ThemePlugin(ThemeManager themeManager, Context context, File apk) throws Exception {
        mThemeManager = themeManager;
        mHostContext = context;
        mLocation = apk.getAbsolutePath();
        // The context receives this before mResources and mPackageInfo are assigned, so those read
        // as null during its constructor.
        mPluginContext = new PluginContext(this);
        // A failure here propagates to create, which then returns null.
        mResources = createResources(context, apk);
        PackageManager packageManager = context.getPackageManager();
        mPackageInfo = packageManager.getPackageArchiveInfo(
                apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Archive info may carry no source paths; the code and resources are the apk itself.
        if (mPackageInfo != null) {
            // Points both paths at the plugin file so getCodePath and getPackageResourcePath
            // resolve to it.
            mPackageInfo.applicationInfo.sourceDir = mLocation;
            mPackageInfo.applicationInfo.publicSourceDir = mLocation;
        }
    }

    private static AssetManager createAssetManager(Context context, File apk) throws Exception {
        Class<AssetManager> clazz = AssetManager.class;
        // Built through reflection because addAssetPath is called by name via ReflectUtil on the
        // new instance.
        AssetManager am = clazz.newInstance();
        ReflectUtil.invoke(clazz, am, "addAssetPath", apk.getAbsolutePath());
        return am;
    }

    private static Resources createResources(Context context, File apk) throws Exception {
        Resources hostRes = context.getResources();
        AssetManager assetManager = createAssetManager(context, apk);

        // Sharing the host's metrics and configuration makes density and locale qualifiers in the
        // theme apk resolve as they do for the host.
        return new Resources(assetManager, hostRes.getDisplayMetrics(), hostRes.getConfiguration());
    }

    public String getLocation() {
        return mLocation;
    }

    public String getPackageName() {
        return mPackageInfo.packageName;
    }

    /**
     * For an apk plugin this is the AssetManager created in createAssetManager.
     */
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    public Resources getResources() {
        return mResources;
    }

    public Context getHostContext() {
        return mHostContext;
    }

    public Context getPluginContext() {
        return mPluginContext;
    }

    public String getPackageResourcePath() {
        int myUid = Process.myUid();
        ApplicationInfo info = mPackageInfo.applicationInfo;

        // For an apk plugin both branches give mLocation, because the constructor set sourceDir
        // and publicSourceDir to the same path.
        if (info.uid == myUid) {
            return info.sourceDir;
        } else {
            return info.publicSourceDir;
        }
    }

    public String getCodePath() {
        return mPackageInfo.applicationInfo.sourceDir;
    }

    public ApplicationInfo getApplicationInfo() {
        return mPackageInfo.applicationInfo;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
