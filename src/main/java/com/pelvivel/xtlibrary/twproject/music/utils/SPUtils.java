/*
 * Static helpers that read and write single values in named private SharedPreferences files, one
 * file per tableName. Each setter opens an editor, writes one key and commits synchronously. Each
 * getter returns a fixed default when the key is absent. The static strings are key names for
 * things such as the current path, index, position, shuffle and repeat settings.
 */
package com.pelvivel.xtlibrary.twproject.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * The key names are held in mutable statics, so reassigning one changes the key that every
     * later caller uses.
     */
    public static String mCurrentAPath = "APATH";
    public static String mCurrentPath = "PATH";
    public static String mCurrentIndex = "INDEX";
    public static String mCurrentPos = "POS";
    public static String mShuffle = "SHUFFLE";
    public static String mRepeat = "REPEAT";

    public static void setStringPref(Context aContext, String tableName, String key,
                                     String value) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread before it returns, and its boolean success
        // result is ignored here.
        editor.commit();
    }

    public static String getStringPref(Context aContext, String tableName, String key) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    public static void setBooleanPref(Context aContext, String tableName, String key,
                                      boolean value) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanPref(Context aContext, String tableName, String key) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        // An absent key reads as true, not false, so an unset flag counts as on.
        return preferences.getBoolean(key, true);
    }

    public static void setIntPref(Context aContext, String tableName, String key, int value) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntPref(Context aContext, String tableName, String key) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        // An absent key reads as 0, which cannot be told apart from a stored 0.
        return preferences.getInt(key, 0);
    }

    public static void setLongPref(Context aContext, String tableName, String key, long value) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static Long getLongPref(Context aContext, String tableName, String key) {
        SharedPreferences preferences = aContext.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        // The primitive long, 0 when the key is absent, is boxed into the Long return value, so
        // the result is never null.
        return preferences.getLong(key, 0);
    }
}
