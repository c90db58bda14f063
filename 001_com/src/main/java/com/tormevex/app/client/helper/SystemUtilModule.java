/*
 * Exposes device and app-management operations to the React Native JavaScript side as a native
 * module, with most results returned through a Promise. The launch methods share one sequence:
 * look up the target package, write encrypted start-up parameters to a per-package .info file
 * under this app's external files directory, then start the target's launcher activity, and for
 * games also a service inside the target package. installApp rewrites that parameter file, passes
 * channel fields to ChannelUtils with the APK path and fires an install intent, while
 * setWritingApk blocks a second call for a path already in progress. Other methods list non-system
 * apps, decode QR codes from image files, hash files on a worker thread and wipe this app's own
 * storage folders.
 */
package com.tormevex.app.client.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.lwansbrough.RCTCamera.RCTCameraView;
import com.tormevex.app.client.MainApplication;
import com.tormevex.app.client.utils.DESUtils;
import com.tormevex.app.client.utils.FileUtils;
import com.tormevex.app.client.utils.LogUtils;
import com.tormevex.app.client.utils.MD5Util;
import com.tormevex.app.client.utils.PermissionSettingUtil;
import com.tormevex.app.client.utils.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@ReactModule(name = "SystemUtilModule")
public class SystemUtilModule extends ReactContextBaseJavaModule {
    private static final String TAG = "SystemUtilModule";
    /**
     * Same object that getReactApplicationContext() returns; kept in a field so the anonymous
     * Runnable in clearThemeBackground and the icon and install helpers can reach it directly.
     */
    private ReactApplicationContext reactContext;

    /**
     * Paths of APKs whose installApp call is in progress. An entry is added before channel writing
     * starts and removed on each return after that, so a repeated call for the same path during
     * that window resolves false instead of starting a second install.
     */
    private Set<String> setWritingApk = new HashSet<String>();

    public SystemUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = MapBuilder.newHashMap();
        // Built from the default locale as language, dash, country; for example language "zh" with
        // country "CN" gives "zh-CN", while a locale with no country gives a trailing dash such as
        // "en-".
        constants.put("SYSTEM_LANGUAGE", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

        return constants;
    }

    /**
     * 判断应用是否安装
     * @param packageName
     * @param promise
     */
    @ReactMethod
    public void isAppInstalled(String packageName, Promise promise) {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed;
            // the catch below turns that into false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            promise.resolve(applicationInfo != null);
        } catch (Exception e) {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void getAppInfo(String packageName, Promise promise) {
        // Resolves with the app's label rather than an icon, and saves the icon as a PNG as a side
        // effect; resolves null for system apps and for any failure in the helper.
        String appIcon = getAppNameAndSaveBitmap(packageName);
        promise.resolve(appIcon);
    }

    /**
     * 获取应用列表信息
     * @param promise
     */
    @ReactMethod
    public void getInstalledList(Promise promise) {
        try {
            PackageManager pm = getReactApplicationContext().getPackageManager();
            // Flags 0 asks only for basic package data, which is enough for the label and package
            // name read below.
            List<PackageInfo> mPackList = pm.getInstalledPackages(0);
            WritableArray packages = Arguments.createArray();

            for(int i = 0; i < mPackList.size(); ++i) {
                PackageInfo packageInfo = mPackList.get(i);
                // Keeps user-installed apps only: a package whose flags have the FLAG_SYSTEM bit
                // set, for example flags 0x1, is skipped.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    WritableMap map = Arguments.createMap();
                    map.putString("appName", packageInfo.applicationInfo.loadLabel(pm).toString());
                    map.putString("packageName", packageInfo.packageName);

                    packages.pushMap(map);
                }
            }

            promise.resolve(packages);
        } catch(Exception e) {
            Log.e("SystemUtilModule","===============获取应用包信息失败==========="+e.getMessage());
            promise.reject(e);
        }
    }

    /**
     * Returns the label of a non-system app after trying to store its icon; returns null for
     * system apps or when any step throws, including the icon cast and the save.
     */
    private String getAppNameAndSaveBitmap(String packageName) {
        String appName = null;

        try {
            PackageManager pm = getReactApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            //跳过系统应用
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return null;
            }

            appName = pi.applicationInfo.loadLabel(pm).toString();
            Drawable icon = getIconFromPackageName(packageName);
            Bitmap bitmap = drawableToBitmap(icon);
            // The file is named after the label, so two apps with the same label share one file
            // name, and because saveBitmap skips existing files only the first icon written is
            // kept.
            saveBitmap(bitmap, appName + ".png", Bitmap.CompressFormat.PNG);
        } catch (Exception e){
            return null;
        }

        return appName ;
    }

    /**
     * Looks for the sharpest icon first by asking the target package's own resources at each
     * density from 640 down to 213, returning the first drawable found; when none is found or the
     * package context cannot be created, it falls back to PackageManager.loadIcon, and returns
     * null only if the package is not installed.
     */
    public Drawable getIconFromPackageName(String packName) {
        PackageManager pm = reactContext.getPackageManager();
        // getDrawableForDensity is available from API 15, so older devices go straight to the
        // loadIcon fallback.
        if (Build.VERSION.SDK_INT >= 15) {
            try {
                PackageInfo pi = pm.getPackageInfo(packName, 0);
                // A context for another package gives access to that package's resources, which is
                // needed because the icon id in applicationInfo refers to the target app's
                // resource table, not this app's.
                Context pContext = reactContext.createPackageContext(packName, Context.CONTEXT_IGNORE_SECURITY);
                int[] densityArray = { 640, 480, 320, 240, 213 };
                for (int i : densityArray) {
                    try {
                        Drawable drawable = pContext.getResources().getDrawableForDensity(pi.applicationInfo.icon, i);
                        if (drawable != null) {
                            return drawable;
                        }
                    } catch (Resources.NotFoundException e) {
                        // A missing drawable at one density only moves the loop on to the next
                        // lower density.
                        continue;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when every density missed or the package context or package info lookup threw.
        ApplicationInfo applicationInfo ;
        try {
            applicationInfo = pm.getApplicationInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return applicationInfo.loadIcon(pm);
    }

    /**
     * Returns the backing bitmap of a BitmapDrawable; a drawable of another class makes the cast
     * throw, and getAppNameAndSaveBitmap turns that into a null result.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Writes into a GameIcons folder under "vv" in external storage; returns without writing when
     * the folder cannot be created or the file already exists, so an icon is written once and
     * never refreshed. Quality 100 is the maximum compress quality.
     */
    public void saveBitmap(Bitmap mBitmap, String bitName, Bitmap.CompressFormat format) {
        String dir = Environment.getExternalStorageDirectory() + "/vv/GameIcons";
        File dirPath = new File(dir);
        if (!dirPath.exists()) {
            if (!dirPath.mkdir()) {
                return;
            }
        }

        File file = new File(dirPath, bitName);
        if (file.exists()) {
            return;
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            mBitmap.compress(format, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将启动参数加密后写入外部文件目录下的 packageName.info 文件
     * @param packageName
     * @param params
     */
    private boolean writeStartUpParams(String packageName, String params) {
        // Null or empty params write nothing and still return true, leaving any earlier .info file
        // for that package in place.
        if(params != null && params.length() > 0) {
            try {
                // The parameter files live in a folder named after this app's own package inside
                // its external files directory, one file per target package name.
                File dir = new File(getReactApplicationContext().getExternalFilesDir((String)null), getReactApplicationContext().getApplicationInfo().packageName);
                if(!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir, packageName + ".info");
                // Resolving the canonical path keeps the file inside dir: a package name such as
                // "../x" resolves to a parent outside dir, so the method returns false and nothing
                // is written.
                File parent = file.getCanonicalFile().getParentFile();
                if(parent == null || !parent.equals(dir.getCanonicalFile())) {
                    return false;
                }
                // The old file is removed first so the new content fully replaces it.
                if(file.exists()) {
                    file.delete();
                }

                FileWriter fw = new FileWriter(file);
                // The file holds the output of DESUtils.encrypt, not the raw params string.
                String enParams = new DESUtils().encrypt(params);
                fw.write(enParams);
                fw.close();
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts the target's launcher activity by querying MAIN/LAUNCHER activities restricted to the
     * package and launching the first match by explicit component; returns false when the package
     * has no launcher activity.
     */
    private boolean startAppByStartActivity(PackageInfo packageInfo, Bundle bundle) {
        if(packageInfo == null) {
            return false;
        }
        Intent resolveIntent = new Intent("android.intent.action.MAIN", (Uri)null);
        resolveIntent.addCategory("android.intent.category.LAUNCHER");
        resolveIntent.setPackage(packageInfo.packageName);
        List resolveInfoList = getReactApplicationContext().getPackageManager().queryIntentActivities(resolveIntent, 0);
        Iterator iterator = resolveInfoList.iterator();
        ResolveInfo resolveinfo = null;

        // Only the first resolved activity is used; when a package declares several launcher
        // activities the choice follows the order PackageManager returns.
        if(iterator.hasNext()) {
            resolveinfo = (ResolveInfo)iterator.next();
        }

        if(resolveinfo != null) {
            String pkgName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent("android.intent.action.MAIN");
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on an application
            // context rather than an Activity; without it Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.LAUNCHER");
            if(bundle != null) {
                intent.putExtras(bundle);
            }

            ComponentName cn = new ComponentName(pkgName, className);
            intent.setComponent(cn);
            getReactApplicationContext().startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 启动游戏或应用时提供此位置主动唤起服务
     * @param packageName
     * @param bundle
     * @return
     */
    private boolean startAppByStartService(String packageName, Bundle bundle) {
        // Starts the fixed service class inside the target package with the same extras as the
        // activity; the boolean reflects only whether startService threw, since the ComponentName
        // it returns is not checked.
        try {
            Intent intent = new Intent();
            if(bundle != null) {
                intent.putExtras(bundle);
            }

            ComponentName cn = new ComponentName(packageName, "com.talvinix.vvsdk.service.RemoteService");
            intent.setComponent(cn);
            this.getReactApplicationContext().startService(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 启动应用
     * @param packageName
     * @param params
     * @param promise
     */
    @ReactMethod
    public void startUpApp(String packageName, String params, Promise promise) {
        // Order matters: package lookup, then the parameter file, then the launch, so the .info
        // file is in place before the target starts; each failed step resolves false, and no
        // bundle is passed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getReactApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if(packageInfo == null) {
            promise.resolve(false);
            return;
        }

        boolean writeResult = writeStartUpParams(packageName, params);
        // 写文件失败返回false
        if(!writeResult) {
            promise.resolve(false);
            return;
        }

        boolean startAct = startAppByStartActivity(packageInfo, null);
        if(!startAct) {
            promise.resolve(false);
            return;
        }

        promise.resolve(true);
    }

    /**
     * Converts a JS array into a Bundle keyed by index strings "0", "1" and so on; null or empty
     * arrays give null, null elements are dropped, and nested maps or arrays become nested
     * Bundles, omitted when their conversion returns null.
     */
    private static Bundle readableArrayToBundle(ReadableArray readableArray) {
        if(readableArray == null) {
            return null;
        } else {
            int keysCount = readableArray.size();
            if(keysCount <= 0) {
                return null;
            } else {
                Bundle bundle = new Bundle();

                for(int i=0; i < keysCount; i++) {
                    String k = String.valueOf(i);
                    ReadableType type = readableArray.getType(i);
                    if(ReadableType.String.equals(type)) {
                        bundle.putString(k, readableArray.getString(i));
                    } else if(ReadableType.Boolean.equals(type)) {
                        bundle.putBoolean(k, readableArray.getBoolean(i));
                    } else if(ReadableType.Number.equals(type)) {
                        double dval = readableArray.getDouble(i);
                        int ival = readableArray.getInt(i);
                        // JS numbers arrive as doubles, so whole values are stored as int and
                        // fractional ones as double; for example 3.0 gives getInt 3 and a
                        // difference of 0, so putInt 3, while 2.5 gives getInt 2 and a difference
                        // of 0.5, so putDouble 2.5.
                        if(dval - (double)ival == 0.0D) {
                            bundle.putInt(k, ival);
                        } else {
                            bundle.putDouble(k, dval);
                        }
                    } else {
                        Bundle tmpBundle;
                        if(ReadableType.Map.equals(type)) {
                            tmpBundle = readableMapToBundle(readableArray.getMap(i));
                            if(tmpBundle != null) {
                                bundle.putBundle(k, tmpBundle);
                            }
                        } else if(ReadableType.Array.equals(type)) {
                            tmpBundle = readableArrayToBundle(readableArray.getArray(i));
                            if(tmpBundle != null) {
                                bundle.putBundle(k, tmpBundle);
                            }
                        }
                    }
                }

                return bundle;
            }
        }
    }

    /**
     * Same conversion as readableArrayToBundle but keyed by the map's own keys; an empty map gives
     * an empty Bundle rather than null, and keys whose type is Null are skipped.
     */
    private static Bundle readableMapToBundle(ReadableMap readableMap) {
        if(readableMap == null) {
            return null;
        } else {
            ReadableMapKeySetIterator keyIter = readableMap.keySetIterator();
            if(keyIter == null) {
                return null;
            } else {
                Bundle bundle = new Bundle();

                while(keyIter.hasNextKey()) {
                    String key = keyIter.nextKey();
                    ReadableType type = readableMap.getType(key);
                    if(type == null) {
                        continue;
                    }

                    if(ReadableType.String.equals(type)) {
                        bundle.putString(key, readableMap.getString(key));
                    } else if(ReadableType.Boolean.equals(type)) {
                        bundle.putBoolean(key, readableMap.getBoolean(key));
                    } else if(ReadableType.Number.equals(type)) {
                        double dval = readableMap.getDouble(key);
                        int ival = readableMap.getInt(key);
                        if(dval - (double)ival == 0.0D) {
                            bundle.putInt(key, ival);
                        } else {
                            bundle.putDouble(key, dval);
                        }
                    } else {
                        Bundle tmpBundle;
                        if(ReadableType.Map.equals(type)) {
                            tmpBundle = readableMapToBundle(readableMap.getMap(key));
                            if(tmpBundle != null) {
                                bundle.putBundle(key, tmpBundle);
                            }
                        } else if(ReadableType.Array.equals(type)) {
                            tmpBundle = readableArrayToBundle(readableMap.getArray(key));
                            if(tmpBundle != null) {
                                bundle.putBundle(key, tmpBundle);
                            }
                        }
                    }
                }

                return bundle;
            }
        }
    }

    /**
     * 启动游戏
     * @param packageName
     * @param bundleParams
     * @param params
     * @param promise
     */
    @ReactMethod
    public void startUpGame(String packageName, ReadableMap bundleParams, String params, Promise promise) {
        // Same sequence as startUpApp, but the converted bundle goes to both the launcher activity
        // and the target's service; if the service start throws, the promise resolves false even
        // though the activity has already been launched.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getReactApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if(packageInfo == null) {
            promise.resolve(false);
            return;
        }

        Bundle bundle = null;
        if(null != bundleParams) {
            try{
                // A conversion exception resolves false before anything is written or launched.
                bundle = readableMapToBundle(bundleParams);
            } catch (Exception e) {
                promise.resolve(false);
                return;
            }
        }

        boolean writeResult = writeStartUpParams(packageName, params);
        // 写文件失败返回false
        if(!writeResult) {
            promise.resolve(false);
            return;
        }

        boolean startAct = startAppByStartActivity(packageInfo, bundle);
        if(!startAct) {
            promise.resolve(false);
            return;
        }

        boolean startSv = startAppByStartService(packageName, bundle);
        if(!startSv) {
            promise.resolve(false);
            return;
        }

        promise.resolve(true);
    }

    /**
     * 扫描二维码，返回内容列表
     * @param filePath
     * @param promise
     */
    @ReactMethod
    public void getQRCodeContent(String filePath, Promise promise) {
        // Resolves with a one-element array holding the decoded QR text. The first attempt uses
        // HybridBinarizer without hints; if it throws after the pixel source exists, a second
        // attempt uses GlobalHistogramBinarizer with the QR-only, UTF-8 hints; any other failure
        // rejects with code "-1".
        Hashtable<DecodeHintType, Object> decodeHints = new Hashtable<DecodeHintType, Object>();
        RGBLuminanceSource source = null;
        try {
            // 添加能读的类型，默认是全部能读，不过在这里封装的限制为只读二维码
            List<BarcodeFormat> barFormat = new ArrayList<BarcodeFormat>();
            barFormat.add(BarcodeFormat.QR_CODE);
            decodeHints.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
            decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, barFormat);
            decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            //只解析图片边沿，获取宽高
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight, which the sample size below needs.
            Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
            opts.inJustDecodeBounds = false;
            // 取样率
            int sampleSize = (int) (opts.outHeight / (float) 400);
            // 设置取样率
            opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            // 重新读入图片
            bmp = BitmapFactory.decodeFile(filePath, opts);

            // A file that could not be decoded leaves bmp null, and the resulting exception
            // reaches the catch with source still null, which rejects.
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int[] result = new int[w * h];
            bmp.getPixels(result, 0, w, 0, 0, w, h);
            // ZXing reads luminance from the packed ARGB ints that getPixels fills, one int per
            // pixel, in rows of width w.
            source = new RGBLuminanceSource(w, h, result);
            Reader reader = new MultiFormatReader();
            // This first attempt passes no hints, so the reader tries all formats it supports.
            Result rsROC = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));

            WritableArray rst = Arguments.createArray();
            rst.pushString(rsROC.getText());
            promise.resolve(rst);
        } catch (Exception e) {
            // source is set only after the pixels were read, so the retry runs only when the image
            // decoded but the first pass found no code.
            if(source != null) {
                try {
                    Reader reader1 = new MultiFormatReader();
                    Result rsROC1 = reader1.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), decodeHints);
                    WritableArray rst1 = Arguments.createArray();
                    rst1.pushString(rsROC1.getText());
                    promise.resolve(rst1);
                } catch (Throwable e1) {
                    promise.reject("-1", "Failed! Image can not be found or data format is not valid!");
                }
            } else {
                promise.reject("-1", "Failed! Image can not be found or data format is not valid!");
            }
        }
    }

    /**
     * Treats a file as installable when PackageManager can parse it as an archive; returns true
     * without checking when the application context is not yet set, and false on a null parse
     * result or an exception.
     */
    private static boolean isApkCanInstall(String apkPath) {
        try {
            if(MainApplication.getContext() == null) {
                return true;
            }

            PackageInfo info = MainApplication.getContext().getPackageManager().getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 安装游戏或应用
     * @param filePath
     * @param packageName
     * @param extInfo
     * @param promise
     */
    @ReactMethod
    public void installApp(String filePath, String packageName, String extInfo, Promise promise) {
        // 记录到文件中
        writeStartUpParams(packageName, extInfo);

        //避免多次点击
        if (setWritingApk.contains(filePath)) {
            // The parameter file was already rewritten above before this check, even for a
            // duplicate call that stops here with false.
            promise.resolve(false);
            return;
        } else {
            String apkPath = null;
            try {
                // Marked before the channel write so a repeated call for the same path during this
                // work is rejected.
                setWritingApk.add(filePath);

                LogUtils.i(ChannelUtils.TAG, "installapp filePath:" + filePath);
                LogUtils.i(ChannelUtils.TAG, "installapp extInfo:" + extInfo);

                if (filePath.startsWith("file://")) {
                    apkPath = filePath.replaceFirst("file://", "");
                } else {
                    apkPath = filePath;
                }
                // 写渠道、游戏ID
                JSONObject jsObject = new JSONObject(extInfo);
                // extInfo must be JSON with string fields mcId, scId and gameId; invalid JSON or a
                // missing key throws JSONException, which skips the channel write but lets the
                // install go ahead.
                String channel = jsObject.getString("mcId");
                String scId = jsObject.getString("scId");
                String platformId = jsObject.getString("gameId");
                ChannelUtils.writeGameChannelToFile(apkPath, channel, scId, platformId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // 调起安装
                File realApkFile = new File(apkPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= 24) {
                    // From API 26 the user must allow this app to install packages; without that
                    // the call rejects with code "-3" and releases the path before returning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean haveInstallPermission = reactContext.getPackageManager().canRequestPackageInstalls();
                        if (!haveInstallPermission) {
                            promise.reject("-3", "无安装权限");
                            setWritingApk.remove(filePath);
                            return;
                        }
                    }
                    Uri uri = FileProvider.getUriForFile(reactContext,
                            reactContext.getPackageName()+".provider", realApkFile);
                    // The read grant lets the system installer open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(realApkFile), "application/vnd.android.package-archive");
                }

                try {
                    // A failure to start the installer is only logged; the promise then depends
                    // solely on the archive check below.
                    reactContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The archive is checked after the installer intent has been sent, so a file
                    // that fails to parse is reported with "-2" while the installer may already be
                    // open; an empty apkPath resolves true.
                    if (!TextUtils.isEmpty(apkPath) && !isApkCanInstall(apkPath)) {

                        LogUtils.i(ChannelUtils.TAG, "zip4j写入渠道完成后安装包损坏!!!");

                        promise.reject("-2", "安装包损坏!");
                    } else {
                        promise.resolve(true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                // Catches failures while building the intent, for example when FileProvider
                // rejects a path outside its configured roots.
                promise.reject("-1",e);
            }

            // Releases the path whether the install resolved or rejected, so a later call for the
            // same file is accepted.
            setWritingApk.remove(filePath);
        }
    }

    /**
     * 判断是否可安装
     * @param filePath
     * @param promise
     */
    @ReactMethod
    public void isApkCanInstall(String filePath, Promise promise) {
        // Same archive-parse check as the static helper, but using this module's context, with no
        // null-context shortcut, and resolving false on exceptions.
        try {
            if (filePath.startsWith("file://")) {
                filePath = filePath.replaceFirst("file://", "");
            }
            PackageManager pm = getReactApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } catch (Exception e) {
            promise.resolve(false);
        }
    }

    /**
     * 清除主题背景
     */
    @ReactMethod
    public void clearThemeBackground() {
        // Window views may only be touched on the main thread, so the change is posted there; it
        // does nothing when no activity is in the foreground.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity act = reactContext.getCurrentActivity();
                if(act != null) {
                    act.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * Empty body: calling this from JavaScript has no effect.
     */
    @ReactMethod
    public void startHeartBeatService() {
    }

    /**
     * Empty body: calling this from JavaScript has no effect.
     */
    @ReactMethod
    public void stopHeartBeatService() {
    }

    /**
     * Sends the HOME intent, which brings the launcher to the front; resolves false when there is
     * no current activity or starting it throws.
     */
    @ReactMethod
    public void callHomeKey(Promise promise) {
        try {
            Activity act = getCurrentActivity();
            if(act == null) {
                promise.resolve(false);
                return;
            }

            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            act.startActivity(homeIntent);
            promise.resolve(true);
        } catch(Exception e) {
            e.printStackTrace();
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void clearFiles(Promise promise) {
        // All three clears run before the result is combined, so one failure does not stop the
        // others; the promise is true only when every clear reports success.
        boolean clearFiles = clearFilesFolder();
        boolean clearCache = clearCacheFiles();
        boolean clearExt = clearExternalFiles();

        promise.resolve(clearFiles && clearCache && clearExt);
    }

    /**
     * Deletes every top-level entry of the internal files directory except the names listed below;
     * a missing directory or an unreadable listing counts as success, and an exception counts as
     * failure.
     */
    private boolean clearFilesFolder() {
        try {
            ReactApplicationContext reactContext = getReactApplicationContext();
            File filesDir = reactContext.getFilesDir();
            if(null == filesDir) {
                return true;
            }
            if(!filesDir.isDirectory()) {
                return true;
            }
            File[] files = filesDir.listFiles();
            if(null == files) {
                return true;
            }

            boolean bSuccess = true;
            for (File f : files) {
                String name = f.getName();
                // 跳过依赖项
                if ("main.jsbundle".equals(name) || "temp_main.jsbundle".equals(name)) {
                    continue;
                }
                else if ("drawable-hdpi".equals(name)
                        || "drawable-mdpi".equals(name)
                        || "drawable-xhdpi".equals(name)
                        || "drawable-xxhdpi".equals(name)
                        || "drawable-xxxhdpi".equals(name)) {
                    continue;
                }
                else if ("bigVersion".equals(name)
                        || "version".equals(name)) {
                    continue;
                }
                else if ("instant-run".equals(name)) {
                    continue;
                }

                if (!FileUtils.deleteFile(f)) {
                    bSuccess = false;
                }
            }

            return bSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Empties the internal cache directory with no exceptions; the same missing-directory and
     * exception rules as clearFilesFolder apply.
     */
    private boolean clearCacheFiles() {
        try {
            ReactApplicationContext reactContext = getReactApplicationContext();
            File cacheDir = reactContext.getCacheDir();
            if(null == cacheDir) {
                return true;
            }
            if(!cacheDir.isDirectory()) {
                return true;
            }

            File[] files = cacheDir.listFiles();
            if(null == files) {
                return true;
            }

            boolean bSuccess = true;
            for (File f : files) {
                if (!FileUtils.deleteFile(f)) {
                    bSuccess = false;
                }
            }

            return bSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Empties the external files directory, which also removes the folder holding the .info
     * parameter files written by writeStartUpParams.
     */
    private boolean clearExternalFiles() {
        try {
            ReactApplicationContext reactContext = getReactApplicationContext();
            File extFilesDir = reactContext.getExternalFilesDir(null);
            if(null == extFilesDir) {
                return true;
            }
            if(!extFilesDir.isDirectory()) {
                return true;
            }

            File[] files = extFilesDir.listFiles();
            if(null == files) {
                return true;
            }

            boolean bSuccess = true;
            for (File f : files) {
                if (!FileUtils.deleteFile(f)) {
                    bSuccess = false;
                }
            }

            return bSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @ReactMethod
    public void openPermissionManagerView(Promise promise) {
        // Resolves true as soon as the call returns, whether or not a settings screen actually
        // opened.
        PermissionSettingUtil.openPermissionManagerActivity(reactContext);
        promise.resolve(true);
    }

    @ReactMethod
    public void isCanOpenCamera(Promise promise) {
        // Reports the current value of the static flag kept on RCTCameraView.
        promise.resolve(RCTCameraView.isCanOpenCamera);
    }

    @ReactMethod
    public void clearImgCache() {
        try {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Only the in-memory caches are cleared; disk caches are left, and any exception, such
            // as an uninitialized pipeline, is ignored.
            imagePipeline.clearMemoryCaches();
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void getFileMd5(final String path, final boolean bBytes, final Promise promise) {
        // The file is read and hashed on a worker thread so large files do not block the calling
        // thread.
        ThreadPoolUtil.run(new Runnable() {
            @Override
            public void run() {
                try {
                    String wxPath = path;
                    if(path.indexOf("file://") == 0) {
                        wxPath = path.substring(7);
                    }

                    // The whole file is read into memory before hashing, so memory use grows with
                    // file size.
                    byte[] content = FileUtils.readFile(new File(wxPath));
                    String val = MD5Util.md5(content);
                    WritableArray jsBin = null;
                    if(bBytes) {
                        jsBin = Arguments.createArray();
                        for(byte bt : content) {
                            // Java bytes are signed, so each value is pushed in the range -128 to
                            // 127; for example 0xFF arrives in JS as -1.
                            jsBin.pushInt(bt);
                        }
                    }
                    WritableMap rst = Arguments.createMap();
                    rst.putString("md5", val);
                    if(null != jsBin) {
                        rst.putArray("bytes", jsBin);
                    }
                    promise.resolve(rst);
                } catch (Exception e) {
                    // Any failure, such as a missing file, resolves null instead of rejecting.
                    promise.resolve(null);
                }
            }
        });
    }

    /**
     * Opens a GET_CONTENT picker pointed at the folder, using a FileProvider URI from API 24 and a
     * file URI before that; an empty path does nothing and errors are only logged.
     */
    @ReactMethod
    public void openExplore(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }

        try {
            File folderFile = new File(folderPath);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri content_uri = FileProvider.getUriForFile(reactContext,
                        reactContext.getPackageName() + ".provider", folderFile);
                intent.setDataAndType(content_uri, "file/*");
            } else {
                intent.setDataAndType(Uri.fromFile(folderFile), "file/*");
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // Must match the @ReactModule name, since JavaScript looks the module up under this
        // string.
        return "SystemUtilModule";
    }
}
