package com.tormevex.app.client.utils;

import android.content.Context;

import com.tormevex.app.client.helper.ChannelUtils;

/** What the pay server is told about this device and app. */
public class DeviceIdUtils {
    public static String getUniquePsuedoID(Context context) {
        return ChannelUtils.getDeviceId(context);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
