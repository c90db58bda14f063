/*
 * Posts runnables, at once or after a delay, to a single handler bound to the main looper.
 */
package com.talvinix.vvsdk.support;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class MainThreadExecutor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * This overload is the same as postDelayed, with the delay in milliseconds.
     */
    public static void post(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
