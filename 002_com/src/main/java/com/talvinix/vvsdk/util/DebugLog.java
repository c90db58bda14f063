package com.talvinix.vvsdk.util;

import android.util.Log;

/** The callbacks' debugging log, under the tag "VV_SDK_DEBUG". */
public final class DebugLog {
    private DebugLog() {
    }

    public static void d(String msg) {
        Log.d("VV_SDK_DEBUG", msg);
    }
}
