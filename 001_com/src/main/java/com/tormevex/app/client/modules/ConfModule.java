/*
 * Builds a process-wide map of configuration constants exposed to JavaScript, plus a debug flag
 * that native code can read. The static map is filled once, on the first call to getConstants or
 * isDebug. Built-in defaults go in first, then channel information, then every key of an optional
 * JSON file in the app's external files folder, which replaces any earlier entry of the same name.
 * The IS_DEBUG entry then sets the static flag. getDeviceId separately returns the device id,
 * asking for the phone-state permission on Android 6.0 and later when it is not yet granted.
 */
package com.tormevex.app.client.modules;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionListener;
import com.reactnativenavigation.NavigationActivity;
import com.tormevex.app.client.helper.ChannelUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@ReactModule(name = "ConfModule")
public class ConfModule extends ReactContextBaseJavaModule {
    private static final String TAG = "ConfModule";

    public ConfModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }




    @Override
    public Map<String, Object> getConstants() {
        // The map is built on first use and later calls return the same static map, so changes to
        // the file are not seen until the process restarts.
        readConfigFile(getReactApplicationContext());
        Log.d("ReactNativeJS", "Deeeee");
        return mConstants;
    }

    @Override
    public String getName() {
        return "ConfModule";
    }

    private static Map<String, Object> mConstants;

    private static boolean isDebug;

    /**
     * Native-side entry that fills the shared map if needed, so it works even before JavaScript
     * has asked for constants.
     */
    public static boolean isDebug(Context context) {
        readConfigFile(context);
        return isDebug;
    }

    private static void initConstants(Context context) {
        // mConstants is null only before the first build, so a second call leaves the map, and any
        // file overrides already in it, untouched.
        if (mConstants != null) {
            return;
        }
        mConstants = MapBuilder.newHashMap();
        Map<String, Object> map = mConstants;
        map.put("SERVER_ID", 1002);
        map.put("NAME", "");

        map.put("SDKINIT", new String[]{
                "http://sdk-init.example/Api/SDKInit.do",
        "http://203.0.113.12/Api/SDKInit.do",
                "http://203.0.113.37/Api/SDKInit.do"
        });

        map.put("TIM_SDK_ID", 0);

        map.put("APP_ID", AndroidUtilsModule.getAppId(context));
        map.put("APP_KEY", AndroidUtilsModule.getAppKey(context));

        map.put("IS_SHOW_SERVER_CHOOSE", false);
        // True only when the app id equals one fixed id string.
        map.put("IS_SHOW_PRIVILEGE", AndroidUtilsModule.getAppId(context).equals("wasai003"));
    }

    private static void readConfigFile(Context context) {
        if (mConstants != null) {
            return;
        }
        initConstants(context);
        // Channel entries are set after the defaults and before the file is read, so the file can
        // replace them too.
        mConstants.put("CHANNEL", ChannelUtils.getChannelInfo(context));
        mConstants.put("CHANNEL_CHANGE_FLAG", ChannelUtils.getApkChannelModifyFlag());
        // The do-while(false) lets each break skip the rest of the file reading and still reach
        // the IS_DEBUG check below.
        do {
            try {
                File file = getConfigFile(context);
                if (file == null) {
                    break;
                }
                JSONObject jsonObject = FileUtil.readJsonFile(file);
                if (jsonObject == null) {
                    break;
                }
                Log.i(ConfModule.TAG, "read config file:" + file.getAbsolutePath());
                Iterator<String> it = jsonObject.keys();
                if (it == null) {
                    break;
                }
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = jsonObject.get(key);
                    Log.i(ConfModule.TAG, key + "==>" + value);
                    // JSON arrays become String[] so they match the shape of the SDKINIT default.
                    // Other values, including nested objects, are stored as parsed.
                    if (value instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) value;
                        String[] array = new String[jsonArray.length()];
                        for (int i = 0, L = array.length; i < L; ++i) {
                            array[i] = jsonArray.getString(i);
                        }
                        value = array;
                    }
                    // put replaces a default of the same key. If an exception occurs part way
                    // through, keys already copied stay and the rest are skipped.
                    mConstants.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        if (mConstants.containsKey("IS_DEBUG")) {
            //返回值可能是Booolean类型，也可能是字符串（get相关方法不同）
            try {
                // A Boolean value sets the flag. A string or null value throws here, is caught,
                // and leaves isDebug false, since this block runs only once per process.
                isDebug = (Boolean) mConstants.get("IS_DEBUG");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /** Read from the app's own folder on the external storage, which other apps cannot write. */
    private static File getConfigFile(Context context) {
        try {
            String[] fileNames = {"com.tormevex.app.client.conf.txt"};
            for (String fileName : fileNames) {
                File file = new File(context.getExternalFilesDir(null), fileName);
                // Only a regular file counts; a directory with this name is passed over and null
                // is returned.
                if (file.exists() && file.isFile()) {
                    return file;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @ReactMethod
    public void getDeviceId(final Promise promise) {
        // Runtime permissions exist only from Android 6.0 (API 23). Below that the permission is
        // granted at install, so the id is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission check and request go through the current activity, so they run on the
            // UI thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NavigationActivity act = (NavigationActivity) getCurrentActivity();
                    // With no current activity the check is skipped and the id is read without
                    // asking.
                    if (act != null && act.checkSelfPermission(
                            Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        act.requestPermissions(new String[]{
                                        Manifest.permission.READ_PHONE_STATE
                                }, 111,
                                new PermissionListener() {
                                    @Override
                                    public boolean onRequestPermissionsResult(
                                            int requestCode,
                                            String[] permissions,
                                            int[] grantResults
                                    ) {
                                        // The promise resolves only if READ_PHONE_STATE appears in
                                        // the result with a granted status. An empty result falls
                                        // through to a rejection with code "-1".
                                        for (int i = 0, L = permissions.length; i < L; ++i) {
                                            String permission = permissions[i];
                                            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                                    promise.resolve(ChannelUtils.getDeviceId(getReactApplicationContext()));
                                                    return false;
                                                }
                                            }
                                        }
                                        promise.reject("-1", "permission denied");
                                        return false;
                                    }
                                });
                    } else {
                        promise.resolve(ChannelUtils.getDeviceId(getReactApplicationContext()));
                    }
                }
            });
        } else {
            promise.resolve(ChannelUtils.getDeviceId(getReactApplicationContext()));
        }
    }

}
