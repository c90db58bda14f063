/*
 * Keeps the activity's screen awake and hides the status and navigation bars.
 */
package com.talvinix.vvsdk.support.web;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/** Makes a page's screen immersive: no system bars, screen kept on. */
public final class ActivityConfigurer {
    private ActivityConfigurer() {
    }

    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With IMMERSIVE_STICKY, a swipe shows the bars briefly, and they then hide again on their
        // own.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
