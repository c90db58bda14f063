package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.support.AppLogger;

/** Reports the SDK's errors (failed requests, crashes, bad game input) to its log. */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void init() {
        AppLogger.logInfo("crash reporter ready");
    }

    public static void report(Throwable error, String detail, String tag) {
        AppLogger.logError("report " + (tag == null ? "" : tag + " ") + error + (detail == null ? "" : "\n" + detail));
    }

    /** A problem of the given level (2: the game's input) with its text. */
    public static void report(int level, String message) {
        AppLogger.logError("report level " + level + ": " + message);
    }
}
