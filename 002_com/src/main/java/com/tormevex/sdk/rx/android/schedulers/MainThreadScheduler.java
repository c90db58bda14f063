/*
 * Provides the scheduler bound to the main looper, created once through
 * SchedulerHooks.initScheduler and passed through decorateScheduler on every mainScheduler call.
 */
package com.tormevex.sdk.rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import com.tormevex.sdk.rx.android.plugins.SchedulerHooks;
import com.tormevex.sdk.rx.core.Scheduler;

import java.util.concurrent.Callable;

public final class MainThreadScheduler {
    private static final Scheduler scheduler = SchedulerHooks.initScheduler(
            new Callable<Scheduler>() {
                @Override
                public Scheduler call() {
                    return mainHolderScheduler();
                }

                public Scheduler mainHolderScheduler() {
                    return MainHolder.scheduler;
                }
            });

    private static final class MainHolder {
        /**
         * The nested holder builds the main-looper HandlerScheduler only when the callable first
         * reads it, with asynchronous messages off.
         */
        final static Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    public static Scheduler mainScheduler() {
        return SchedulerHooks.decorateScheduler(scheduler);
    }

}
