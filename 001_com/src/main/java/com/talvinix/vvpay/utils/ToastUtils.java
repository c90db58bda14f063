/*
 * Shows long toasts from any thread by posting them to the main thread through HandlerUtil. The
 * resource version resolves its string on the calling thread first.
 */
package com.talvinix.vvpay.utils;

import android.content.Context;
import android.widget.Toast;

/** Long toasts, on the main thread. */
public class ToastUtils {
    public static void showLong(final Context context, final String text) {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showLong(Context context, int resId) {
        showLong(context, context.getString(resId));
    }
}
