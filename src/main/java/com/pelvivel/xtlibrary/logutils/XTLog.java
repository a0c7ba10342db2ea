package com.pelvivel.xtlibrary.logutils;

import android.util.Log;

/**
 * The library's log for plain messages: they go to the platform log under the tag "XTLog".
 */
public class XTLog {

    private static final String TAG = "XTLog";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null", so Log.i never receives null.
        Log.i(TAG, String.valueOf(msg));
    }
}
