package com.tormevex.app.client.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs short background work on a shared pool. */
public class ThreadPoolUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void run(Runnable runnable) {
        POOL.execute(runnable);
    }
}
