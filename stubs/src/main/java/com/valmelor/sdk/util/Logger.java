// Stand-in for the host SDK's Logger: writes to logcat.
package com.valmelor.sdk.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void err(String tag, String msg) {
        Log.e(tag, msg);
    }
}
