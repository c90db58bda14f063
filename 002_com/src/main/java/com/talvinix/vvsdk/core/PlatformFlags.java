package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.support.AppInfo;

/** Which build of the SDK this is (flavor "sq": mainland, not the box) and which server environment the game is set to. */
public final class PlatformFlags {
    private static final String FLAVOR = "sq";

    private PlatformFlags() {
    }

    public static boolean isOverseas() {
        return "twsdk".equals(FLAVOR);
    }

    public static boolean isBox76() {
        return "box76".equals(FLAVOR);
    }

    private static String environment() {
        return AppInfo.getConfig(AppContextHolder.get(), "SQ_ENVIRONMENT", AppInfo.getConfig(AppContextHolder.get(), "VV_ENVIRONMENT"));
    }

    public static boolean isTestEnv() {
        return "inner_test".equalsIgnoreCase(environment()) || "outer_test".equalsIgnoreCase(environment());
    }

    public static boolean isOnlineEnv() {
        return !isTestEnv();
    }
}
