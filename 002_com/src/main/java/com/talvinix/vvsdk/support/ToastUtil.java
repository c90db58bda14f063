/*
 * Shows toasts with the application context by posting them to the main looper, since a Toast must
 * be made there.
 */
package com.talvinix.vvsdk.support;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvinix.vvsdk.core2.AppContextHolder;

/** Short and long toasts from any thread. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    /**
     * Each call makes a new main-thread handler, so the toast appears only after the caller
     * returns, even when the caller is already on the main thread.
     */
    private static void toast(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextHolder.get(), text, duration).show();
            }
        });
    }
}
