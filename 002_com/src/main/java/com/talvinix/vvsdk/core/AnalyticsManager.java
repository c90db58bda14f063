package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.http.ApiClient;

/** Tells the platform's statistics that the SDK started ("1-1"). */
public final class AnalyticsManager {
    private AnalyticsManager() {
    }

    public static void init() {
        ApiClient.getInstance().track("1-1");
    }
}
