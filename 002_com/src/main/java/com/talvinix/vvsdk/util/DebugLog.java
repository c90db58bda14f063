package com.talvinix.vvsdk.util;

import com.talvinix.vvsdk.support.DebugLogger;

/** The callbacks' debugging log: the SDK's debugging log (DebugLogger) under another name. */
public final class DebugLog {
    private DebugLog() {
    }

    public static void d(String msg) {
        DebugLogger.d(msg);
    }
}
