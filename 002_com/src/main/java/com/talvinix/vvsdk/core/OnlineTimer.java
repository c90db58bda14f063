package com.talvinix.vvsdk.core;

/** How long the player has been online since the SDK started, paused on logout. */
public final class OnlineTimer {
    private static long startedAt;
    private static long onlineMillis;

    private OnlineTimer() {
    }

    public static synchronized void start() {
        if (startedAt == 0) {
            startedAt = System.currentTimeMillis();
        }
    }

    public static synchronized void stop() {
        if (startedAt != 0) {
            onlineMillis += System.currentTimeMillis() - startedAt;
            startedAt = 0;
        }
    }

    public static synchronized void clear() {
        onlineMillis = 0;
    }
}
