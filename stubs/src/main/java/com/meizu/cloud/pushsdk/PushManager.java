package com.meizu.cloud.pushsdk;

import android.content.Context;

/** Stand-in for the Meizu push SDK (a push service): registration is kept, nothing is sent. */
public class PushManager {
    static String appId;

    public static void register(Context context, String appId, String appKey) {
        PushManager.appId = appId;
    }
}
