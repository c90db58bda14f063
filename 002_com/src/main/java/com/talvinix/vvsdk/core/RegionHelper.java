package com.talvinix.vvsdk.core;

/** Whether the SDK serves the Taiwan region (its texts and login type). */
public final class RegionHelper {
    private RegionHelper() {
    }

    public static boolean isTw() {
        return PlatformFlags.isOverseas();
    }
}
