package com.talvinix.vvsdk.core;

/** Whether the SDK's floating ball was opened in this session; logging out resets it. */
public final class FloatBall {
    private static boolean opened;

    private FloatBall() {
    }

    public static synchronized void reset() {
        opened = false;
    }
}
