package com.tormevex.sdk.rx.core;

import com.tormevex.sdk.rx.core.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/** A scheduler of the SDK's reactive core: an RxJava scheduler whose direct work goes to schedule. */
public abstract class Scheduler extends io.reactivex.Scheduler {

    /** A worker whose tasks run in order, and stop when it is disposed. */
    public abstract static class Worker extends io.reactivex.Scheduler.Worker {
        @Override
        public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);
    }

    @Override
    public abstract Worker createWorker();

    public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);

    @Override
    public io.reactivex.disposables.Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        return schedule(run, delay, unit);
    }
}
