package io.agora.rtc.internal;

import android.util.Log;

/** Stand-in for Agora's logger. */
public class Logging {
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
