package com.tormevex.sdk.lib.rx.schedulers;

import io.reactivex.Scheduler;

/** The schedulers tasks run on: RxJava's. */
public final class Schedulers {
    private Schedulers() {
    }

    /** Threads for blocking work such as network calls. */
    public static Scheduler io() {
        return io.reactivex.schedulers.Schedulers.io();
    }
}
