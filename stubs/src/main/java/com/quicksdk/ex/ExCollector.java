package com.quicksdk.ex;

import android.util.Log;

/** Stand-in for the QuickSDK host's error reporter: it logs what the adapter reports. */
public final class ExCollector {
    private ExCollector() {
    }

    public static void reportError(Throwable error, ExNode node) {
        Log.e("QuickSDK", "error at " + node, error);
    }
}
