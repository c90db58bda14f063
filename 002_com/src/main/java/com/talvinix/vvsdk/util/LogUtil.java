package com.talvinix.vvsdk.util;

import android.util.Log;

/** The network layer's log, under the tag "VV_SDK_HTTP"; request details are logged when it is loggable. */
public final class LogUtil {
    private static final String TAG = "VV_SDK_HTTP";

    private LogUtil() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
