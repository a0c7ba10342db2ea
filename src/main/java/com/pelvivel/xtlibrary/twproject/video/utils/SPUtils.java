/*
 * Thin static wrappers over private SharedPreferences. Each setter opens the named file and
 * commits one typed value, and each getter reads it back with a fixed default. The public static
 * strings are key names for the current path, index, position, shuffle and repeat settings.
 */
package com.pelvivel.xtlibrary.twproject.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    public static String mCurrentAPath = "APATH";
    public static String mCurrentPath = "PATH";
    public static String mCurrentIndex= "INDEX";
    public static String mCurrentPos= "POS";

    public static String mShuffle = "SHUFFLE";
    public static String mRepeat = "REPEAT";

    public static void setStringPref(Context context, String table, String name, String values) {
        SharedPreferences settings = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, values);
        // commit() blocks until the value is written, so a read right after the setter returns
        // sees the new value.
        editor.commit();
    }
    public static String getStringPref(Context context, String tablename, String key) {
        // An absent key gives null.
        return context.getSharedPreferences(tablename, Context.MODE_PRIVATE).getString(key, null);
    }


    public static void setBooleanPref(Context context, String table, String name, boolean values) {
        SharedPreferences settings = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, values);
        editor.commit();
    }

    public static boolean getBooleanPref(Context context, String tablename, String key) {
        // An absent key reads as true, so a flag that was never saved counts as on.
        return context.getSharedPreferences(tablename, Context.MODE_PRIVATE).getBoolean(key, true);
    }
    public static void setIntPref(Context context, String table, String name, int values) {
        SharedPreferences settings = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, values);
        editor.commit();
    }

    public static int getIntPref(Context context, String table, String key) {
        SharedPreferences settings = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        // An absent key reads as 0.
        return settings.getInt(key, 0);
    }
    public static void setLongPref(Context context, String table, String key, long value) {
        SharedPreferences setting = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static Long getLongPref(Context context, String table, String key) {
        // Returns a boxed Long, and an absent key gives 0.
        return context.getSharedPreferences(table, Context.MODE_PRIVATE).getLong(key, 0);
    }
}
