/*
 * Log switch of the SDK: messages reach Logcat only while debug is on.
 */
package com.talvavia.rhsdk.utils;

import android.util.Log;

public class LogHelper {
    /**
     * MainActivity turns this on before it starts the SDK.
     */
    public static boolean debug = false;

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
