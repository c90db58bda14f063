/*
 * Runs scheduled tasks on an Android Handler's thread by posting each one as a delayed Message.
 * Workers tag their messages with themselves, so disposing a worker removes all its pending tasks
 * at once. Tasks scheduled directly on the scheduler can be cancelled only through the returned
 * ScheduledRunnable. With async set, each message is marked asynchronous so synchronization
 * barriers on the looper do not hold it back.
 */
package com.tormevex.sdk.rx.android.schedulers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.tormevex.sdk.rx.core.Scheduler;
import com.tormevex.sdk.rx.core.disposables.Disposable;
import com.tormevex.sdk.rx.core.disposables.Disposables;
import com.tormevex.sdk.rx.core.plugins.CorePlugins;

import java.util.concurrent.TimeUnit;

final class HandlerScheduler extends Scheduler {
    private final boolean async;
    private final Handler handler;

    private static final class HandlerWorker extends Scheduler.Worker {
        private final boolean async;
        /**
         * Volatile because dispose can run on a different thread from schedule.
         */
        private volatile boolean disposed;
        private final Handler handler;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        @SuppressLint({"NewApi"})
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            } else if (unit == null) {
                throw new NullPointerException("unit == null");
            } else if (this.disposed) {
                return Disposables.disposed();
            } else {
                ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, CorePlugins.onSchedule(run));
                Message message = Message.obtain(this.handler, scheduled);
                // tag the message with this worker so dispose() can remove it
                message.obj = this;
                if (this.async) {
                    message.setAsynchronous(true);
                }
                // toMillis converts the delay, so 2 SECONDS becomes 2000 ms; a delay under one
                // millisecond in a finer unit rounds down to 0 and runs on the next loop.
                this.handler.sendMessageDelayed(message, unit.toMillis(delay));
                // Rechecks disposed after posting: if dispose ran meanwhile, its
                // removeCallbacksAndMessages may have missed this message, so the message is
                // removed here and a disposed handle is returned.
                if (!this.disposed) {
                    return scheduled;
                }
                this.handler.removeCallbacks(scheduled);
                return Disposables.disposed();
            }
        }

        @Override
        public void dispose() {
            this.disposed = true;
            // Removes every pending message whose obj is this worker, which covers each task this
            // worker posted that has not yet run.
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }

    private static final class ScheduledRunnable implements Disposable, Runnable {
        private volatile boolean disposed;
        private final Handler handler;
        private final Runnable runnable;

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } catch (Throwable t) {
                // A failing task is routed to CorePlugins.onError instead of propagating, so its
                // exception does not escape into the Handler's looper.
                CorePlugins.onError(t);
            }
        }

        @Override
        public void dispose() {
            // Removing the callback cancels the task only if it has not started; a task already
            // running is not interrupted.
            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(this.handler, this.async);
    }

    @Override
    @SuppressLint({"NewApi"})
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            throw new NullPointerException("run == null");
        } else if (unit == null) {
            throw new NullPointerException("unit == null");
        } else {
            ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, CorePlugins.onSchedule(run));
            Message message = Message.obtain(this.handler, scheduled);
            if (this.async) {
                message.setAsynchronous(true);
            }
            // Unlike the worker path, this message carries no obj tag and no disposed recheck is
            // done.
            this.handler.sendMessageDelayed(message, unit.toMillis(delay));
            return scheduled;
        }
    }
}
