/*
 * Builds the intent for one of the SDK's screens with the caller's extras and starts it.
 */
package com.talvinix.vvsdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Starts the SDK's screens from any context. */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void startActivity(Context context, Class<? extends Activity> activity, Bundle extras) {
        Intent intent = new Intent(context, activity).putExtras(extras);
        // An application or service context has no task of its own, so Android needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
