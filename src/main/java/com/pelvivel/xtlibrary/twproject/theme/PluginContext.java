package com.pelvivel.xtlibrary.twproject.theme;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The host context with the plug-in's resources and assets, so drawables, colours and strings
 * read through it come from the theme apk. Its theme and layout inflater stay the host's, so it
 * does not inflate the theme apk's layouts.
 */
public class PluginContext extends ContextWrapper {
    private final ThemePlugin mPlugin;

    public PluginContext(ThemePlugin plugin) {
        // Everything except resources and assets comes from the host context.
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
        // Read on each call, for the same reason as getResources.
        return mPlugin.getAssets();
    }
}
