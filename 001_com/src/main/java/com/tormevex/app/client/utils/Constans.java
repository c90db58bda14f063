/*
 * Shows a short toast from any thread: showNotice posts it to the UI thread through React Native's
 * UiThreadUtil.
 */
package com.tormevex.app.client.utils;

import android.content.Context;
import android.widget.Toast;

import com.facebook.react.bridge.UiThreadUtil;

/** Short notices to the user. */
public class Constans {
    public static void showNotice(final Context context, final String msg) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
