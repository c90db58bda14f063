package com.talvinix.vvsdk.core;

/** What runs once the SDK is set up: the player's online time starts counting. */
public final class SdkStarter {
    private SdkStarter() {
    }

    public static void start() {
        OnlineTimer.start();
    }
}
