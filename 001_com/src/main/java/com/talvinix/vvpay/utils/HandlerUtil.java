/*
 * Posts work to a Handler bound to the main looper, so it runs on the UI thread whichever thread
 * calls, behind work already queued there.
 */
package com.talvinix.vvpay.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class HandlerUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
