/*
 * Static wrappers over android.util.Log under a tag of their own, kept apart from the SDK's main
 * log.
 */
package com.talvinix.vvsdk.support;

import android.util.Log;

/** The SDK's debugging log, under the tag "VV_SDK_DEBUG". */
public final class DebugLogger {
    private static final String TAG = "VV_SDK_DEBUG";

    private DebugLogger() {
    }

    /**
     * d and debug write at debug level, i, info and log at info level, and w at warning level.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
