package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.http.ApiClient;

/** Tells the platform's statistics when the full-screen H5 page opens ("4-1") and closes ("4-2"). */
public final class H5Tracker {
    private H5Tracker() {
    }

    public static void open() {
        ApiClient.getInstance().track("4-1");
    }

    public static void close() {
        ApiClient.getInstance().track("4-2");
    }
}
