/*
 * Decides once per process whether the app runs in an emulator and caches the answer in a static
 * Boolean. It combines four checks: known emulator packages installed, a device that reports
 * telephony but cannot resolve a dial intent, Nox data directories on external storage, and no
 * light sensor together with BlueStacks files. Any exception returns false without caching, so the
 * next call tries again. The context comes from AppContextHolder.get().
 */
package com.talvinix.vvsdk.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;

import com.talvinix.vvsdk.core2.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmulatorDetector {


    /**
     * Null until a detection completes; the result, true or false, is then reused for the rest of
     * the process.
     */
    private static Boolean cachedEmulator = null;


    public static boolean isEmulator() {
        try {
            if (cachedEmulator != null) {
                return cachedEmulator;
            } else {

                Context context = AppContextHolder.get();


                // Short-circuit OR: the checks run in this order and stop at the first hit, so the
                // file probes run only when the package and phone checks find nothing. A device
                // that declares telephony yet has no activity for a tel: dial intent counts as an
                // emulator.
                cachedEmulator = hasEmulatorPackages(context)
                        || (hasTelephony(context) && !canCallPhone(context))
                        || hasNoxFiles()
                        || isBlueStacksLike(context) ;
                return  cachedEmulator;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean canCallPhone(Context context) {
        boolean flag = false;
        Intent intent = new Intent();
        Uri data = Uri.parse("tel:123456");
        intent.setData(data);
        intent.setAction(Intent.ACTION_DIAL);
        // resolveActivity returns null when no installed activity handles the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            flag = true;
        }
        AppLogger.log("canCallPhone:" + flag);
        return flag;
    }

    private static boolean hasInstalledPackages(Context context, List<String> pkgs) {
        //过滤出指定的包名安装的包名
        //查询在设备上指定的Intent所能匹配的Activity组件
        PackageManager pm = context.getPackageManager();
        // First pass: an exact package-name match against every installed package.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            //1.安装的包名
            String pckName = packageInfos.get(i).packageName;
            if (pkgs.contains(pckName)) {
                return true;
            }
        }
        // Second pass: a listed package also counts when its launch intent resolves to at least
        // one activity.
        for (String packageName : pkgs) {
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                List list = pm.queryIntentActivities(launchIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (!list.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasEmulatorPackages(Context context) {
        List<String> packages = new ArrayList<>();
        packages.add("com.mumu.launcher");
        packages.add("com.mumu.audio");
        packages.add("com.microvirt.download");
        packages.add("com.microvirt.guide");
        return hasInstalledPackages(context, packages);
    }

    private static boolean isBlueStacksLike(Context context) {
        // Both must hold: no light sensor, and at least one of the files below.
        return !hasLightSensor(context) && hasBlueStacksFiles();
    }

    private static boolean hasBlueStacksFiles() {
        String[] paths = new String[]{
                "/windows/InputMapper/com.bluepotiongames.eosm.cfg"
                , "/windows/InputMapper/com.bluestonesoft.soularkglobal.cfg",
                "/DCIM/SharedFolder/bs_avatar.png",
        };
        for (String path : paths) {
            // Paths are resolved under the external storage root; the first one that exists ends
            // the search.
            File file = new File(Environment.getExternalStorageDirectory(), path);
            if (file.exists()) {
                DebugLogger.log("Find BlueStacks Files!");
                return true;
            }
        }
        DebugLogger.log("Result:Not Find BlueStacks Files!");
        return false;
    }

    private static boolean hasNoxFiles() {
        String[] paths = new String[]{
                "/Android/data/com.bignox.app.store.hd",
                "/Android/data/com.bignox.app.store.hd/files",
                "/Android/data/com.bignox.app.store.hd/cache"
        };

        for (String path : paths) {
            // Any one of these directories under external storage is enough.
            File file = new File(Environment.getExternalStorageDirectory(), path);
            if (file.exists()) {
                DebugLogger.log("Find Nox Files!");
                return true;
            }
        }
        DebugLogger.log("Result:Not Find Nox Files!");
        return false;
    }

    //根据是否有光传感器判断
    public static Boolean hasLightSensor(Context context) {
        // A null SensorManager would throw on the next line; isEmulator catches that and returns
        // false without caching.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //获取系统中传感器的类型,TYPE_LIGHT为获取光强度
        Sensor sensorLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensorLight != null) {
            return true;
        }
        return false;
    }


}
