package com.talvinix.vvsdk.core;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The game's orders (CP order ids) whose state is to be asked for, and whether asking is on. */
public final class OrderQueryState {
    public static final OrderQueryState state = new OrderQueryState();

    public volatile boolean queryEnabled;
    public final Set<String> pendingCpOrders = new CopyOnWriteArraySet<>();
}
