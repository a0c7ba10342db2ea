package com.pelvivel.xtlibrary.twproject.theme;

import android.util.Log;

/**
 * The library's log: errors go to the platform log under the caller's tag.
 */
public class DFLog {

    public static void e(String tag, Throwable tr) {
        // The message is the throwable's own text, or "null" when none is given.
        Log.e(tag, String.valueOf(tr), tr);
    }
}
