package com.pelvivel.xtlibrary.twproject.theme;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The host context with the plug-in's resources and assets, so views built with it show the
 * theme apk's drawables, colours and layouts.
 */
public class PluginContext extends ContextWrapper {
    private final ThemePlugin mPlugin;

    public PluginContext(ThemePlugin plugin) {
        super(plugin.getHostContext());
        mPlugin = plugin;
    }

    /**
     * Read from the plug-in on each call: ThemePlugin makes this context before its resources.
     */
    @Override
    public Resources getResources() {
        return mPlugin.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return mPlugin.getAssets();
    }
}
