package com.huawei.android.hms.agent;

import android.app.Application;

/** Stand-in for the Huawei push agent (a push service). */
public class HMSAgent {
    static boolean initialized;

    public static boolean init(Application application) {
        initialized = true;
        return true;
    }
}
