/*
 * Routes the core's scheduling hook and error reporting through RxJava's global plugins, so
 * whatever handlers are installed there apply.
 */
package com.tormevex.sdk.rx.core.plugins;

import io.reactivex.plugins.RxJavaPlugins;

/** The reactive core's hooks: RxJava's plugins. */
public final class CorePlugins {
    private CorePlugins() {
    }

    public static Runnable onSchedule(Runnable run) {
        return RxJavaPlugins.onSchedule(run);
    }

    public static void onError(Throwable error) {
        RxJavaPlugins.onError(error);
    }
}
