/*
 * Static wrappers over android.util.Log that write all messages under one tag, so the SDK's output
 * can be filtered together. The methods differ only in the log level they use.
 */
package com.talvinix.vvsdk.support;

import android.util.Log;

/** The SDK's log of what it does, under the tag "VV_SDK". */
public final class AppLogger {
    private static final String TAG = "VV_SDK";

    private AppLogger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * d, debug and logDebug all write at debug level. i, info, log and logInfo all write at info
     * level.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebug(String msg) {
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

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
