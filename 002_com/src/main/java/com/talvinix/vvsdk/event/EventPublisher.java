/*
 * Keeps a list of receivers and hands each published event to every one of them on the main
 * thread. A publish from another thread is reposted to the main looper and runs there later. A
 * publish already on the main thread dispatches at once, in registration order.
 */
package com.talvinix.vvsdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each SDK event to the registered receivers, on the main thread. */
public class EventPublisher {
    private static final EventPublisher INSTANCE = new EventPublisher();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public void register(SDKEventReceiver receiver) {
        // A null receiver, or one already in the list, is ignored, so each receiver is called once
        // per event.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregister(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void publish(final int event, final Object... values) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    publish(event, values);
                }
            });
            return;
        }
        // Iterates a copy, so a receiver that registers or unregisters during dispatch changes
        // only later events.
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            receiver.dispatch(event, values);
        }
    }
}
