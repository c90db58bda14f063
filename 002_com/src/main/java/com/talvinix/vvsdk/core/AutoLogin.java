package com.talvinix.vvsdk.core;

/** Whether the next login skips the automatic login with the last account. */
public final class AutoLogin {
    private static boolean skipped;

    private AutoLogin() {
    }

    public static boolean isSkipped() {
        return skipped;
    }
}
