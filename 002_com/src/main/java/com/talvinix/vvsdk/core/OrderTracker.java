package com.talvinix.vvsdk.core;

/** The order the player is paying now: created on the server, checked when the pay page ends. */
public final class OrderTracker {
    private static String orderId;

    private OrderTracker() {
    }

    public static synchronized void set(String id) {
        orderId = id;
    }

    public static synchronized String get() {
        return orderId;
    }

    public static synchronized void clear() {
        orderId = null;
    }
}
