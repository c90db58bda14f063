package com.tormevex.sdk.reactive.core.plugins;

import com.tormevex.sdk.reactive.core.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

/** Where errors that no task handles go: RxJava's error handler. */
public final class TaskPlugins {
    private TaskPlugins() {
    }

    public static void setErrorConsumer(Consumer<Throwable> consumer) {
        RxJavaPlugins.setErrorHandler(consumer);
    }
}
