/*
 * Reads and writes single typed values in named private SharedPreferences files, where table
 * selects the file and key the entry. Every method opens the file again by name; setters write
 * through an Editor with commit, which saves synchronously, and getters fall back to a fixed
 * default when the key is absent. A separate pair stores one fan value under a fixed file and key
 * name.
 */
package com.tw.zenvabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtils {

    /**
     * @param context context
     * @param key     数据key
     * @param value   数据值
     */
    public static void setStringPref(Context context, String table, String key, String value) {
        SharedPreferences mPreferences = context
                .getSharedPreferences(table, Context.MODE_PRIVATE);

        Editor edits = mPreferences.edit();
        edits.putString(key, value);
        // commit blocks until the value is written and returns whether it succeeded; that result
        // is dropped here, so a failed write goes unreported.
        edits.commit();
    }

    /**
     * 获取数据
     *
     * @param key           数据key
     */
    public static String getStringPref(Context context, String table, String key) {
        SharedPreferences sp = context.getSharedPreferences(table, Context.MODE_PRIVATE);

        // A missing key yields null, so callers must handle null rather than expect a string.
        return sp.getString(key, null);
    }

    /**
     * @param context context
     * @param key     数据key
     * @param value   数据值
     */
    public static void setBooleanPref(Context context, String table, String key, boolean value) {
        SharedPreferences mPreferences = context
                .getSharedPreferences(table, Context.MODE_PRIVATE);

        Editor edits = mPreferences.edit();
        edits.putBoolean(key, value);
        edits.commit();
    }

    /**
     * 获取数据
     *
     * @param context       上下文对象
     * @param key           数据key
     */
    public static boolean getBooleanPref(Context context, String table, String key) {
        SharedPreferences sp = context.getSharedPreferences(table, Context.MODE_PRIVATE);

        // A missing key reads as false, indistinguishable from a stored false.
        return sp.getBoolean(key, false);
    }

    /**
     * @param context context
     * @param key     数据key
     * @param value   数据值
     */
    public static void setIntPref(Context context, String table, String key, int value) {
        SharedPreferences mPreferences = context
                .getSharedPreferences(table, Context.MODE_PRIVATE);

        Editor edits = mPreferences.edit();
        edits.putInt(key, value);
        edits.commit();
    }

    /**
     * 获取数据
     *
     * @param context       上下文对象
     * @param key           数据key
     */
    public static int getIntPref(Context context, String table, String key) {
        SharedPreferences sp = context.getSharedPreferences(table, Context.MODE_PRIVATE);

        // A missing key reads as 0, so an unset value and a stored 0 look the same.
        return sp.getInt(key, 0);
    }

    /**
     * @param context context
     * @param key     数据key
     * @param value   数据值
     */
    public static void setLongPref(Context context, String table, String key, long value) {
        SharedPreferences mPreferences = context
                .getSharedPreferences(table, Context.MODE_PRIVATE);

        Editor edits = mPreferences.edit();
        edits.putLong(key, value);
        edits.commit();
    }

    /**
     * 获取数据
     *
     * @param context 上下文对象
     * @param key     数据key
     */
    public static Long getLongPref(Context context, String table, String key) {
        SharedPreferences sp = context.getSharedPreferences(table, Context.MODE_PRIVATE);

        // The primitive result, 0 when the key is missing, is boxed into Long, so this never
        // returns null.
        return sp.getLong(key, 0);
    }

    public static int getFan(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fan", Context.MODE_PRIVATE);
        // Falls back to 85 when nothing has been saved yet; setFan writes the same fanNum entry in
        // the fan file.
        return sp.getInt("fanNum",85);
    }

    public static void setFan(Context context, int fan){
        SharedPreferences mPreferences = context
                .getSharedPreferences("fan", Context.MODE_PRIVATE);

        Editor edits = mPreferences.edit();
        edits.putInt("fanNum", fan);
        edits.commit();
    }

}
