/*
 * Optional static hooks can replace how a scheduler is created and decorate it on each lookup.
 * initScheduler runs once per creation callable, while decorateScheduler runs on every access.
 * With no hook set, both pass values through, checking only for null.
 */
package com.tormevex.sdk.rx.android.plugins;

import com.tormevex.sdk.rx.core.Scheduler;
import com.tormevex.sdk.rx.core.exceptions.Exceptions;
import com.tormevex.sdk.rx.core.functions.Function;

import java.util.concurrent.Callable;

public final class SchedulerHooks {

    private static volatile Function<Callable<Scheduler>, Scheduler> initHook;

    private static volatile Function<Scheduler, Scheduler> schedulerHook;

    public static Scheduler initScheduler(Callable<Scheduler> callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Reading the volatile field once into a local keeps the null check and the call on the
        // same value if another thread changes the hook.
        Function<Callable<Scheduler>, Scheduler> f = initHook;
        return f == null ? callInitScheduler(callable) : applyInitHook(f, callable);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> f = schedulerHook;
        return f == null ? scheduler: applyHook(f, scheduler);
    }

    static Scheduler callInitScheduler(Callable<Scheduler> callable) {
        try {
            Scheduler result = callable.call();
            // This NullPointerException is thrown inside the try, so it too leaves through
            // Exceptions.propagate.
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    static Scheduler applyInitHook(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> callable) {
        // The hook receives the callable itself and may skip calling it, so the hook's own result
        // is null-checked here.
        Scheduler result = applyHook(f, callable);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    static <T, R> R applyHook(Function<T, R> f, T value) {
        try {
            return f.apply(value);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }
}
