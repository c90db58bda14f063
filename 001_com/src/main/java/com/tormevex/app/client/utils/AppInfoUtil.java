package com.tormevex.app.client.utils;

import android.content.Context;
import android.os.Build;

/** What kind of device the app runs on. */
public class AppInfoUtil {

    /** True on an emulator: the build names a generic or SDK image, or an emulator's hardware. */
    public static boolean checkEmu(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /** True on an x86 device (emulators on PCs), where the live video SDK has no libraries. */
    public static boolean checkX86(Context context) {
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }
}
