package com.luck.picture.lib.tools;

import android.util.Log;

/** Stand-in for PictureSelector's logger. */
public final class DebugUtil {
    private static final String TAG = "PictureSelector";

    private DebugUtil() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
