package com.canvasgl.util;

import android.util.Log;

/** Stand-in for canvasgl's logger. */
public class Loggers {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
