/*
 * Both public methods end in setBadgeCount, which first stores the number in the private "badge"
 * preferences and then broadcasts it along with the launch activity's package and class name. The
 * count is read back from preferences, so it carries over between calls and app restarts.
 */
package com.tormevex.app.client.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The number on the launcher icon: kept in preferences and announced to launchers with the
 * badge broadcast.
 */
public class BadgeUtil {
    private static final String PREFS = "badge";
    private static final String KEY_COUNT = "count";

    public static void resetBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }

    public static void addShowBadgeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Reads the stored count, which is 0 when none is saved yet, and adds one: a stored 4
        // becomes 5.
        setBadgeCount(context, prefs.getInt(KEY_COUNT, 0) + 1);
    }

    private static void setBadgeCount(Context context, int count) {
        // Saved before the launcher lookup, so the count is kept even when no broadcast can be
        // sent.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_COUNT, count).apply();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        // Without a launch activity there is no component to name in the broadcast, so nothing is
        // sent.
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
