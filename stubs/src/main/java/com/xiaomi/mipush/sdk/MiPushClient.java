package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in for the Xiaomi push SDK (a push service): registration is kept, nothing is sent. */
public class MiPushClient {
    static String appId;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
    }
}
