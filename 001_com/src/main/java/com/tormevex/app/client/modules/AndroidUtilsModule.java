/*
 * Gives JavaScript three helpers: opening the system application settings list, reading APP_ID
 * from the app's manifest meta-data, and asking the media scanner to index a file. The static
 * getAppId and getAppKey both go through getMetaData. getMetaData returns the stored value as a
 * string, or an empty string when the key or the meta-data is absent or the lookup throws.
 */
package com.tormevex.app.client.modules;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.io.File;

@ReactModule(name = "AndroidUtilsModule")
public class AndroidUtilsModule extends ReactContextBaseJavaModule {

    public AndroidUtilsModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AndroidUtilsModule";
    }

    //打开设置页
    @ReactMethod
    public void openSettingPage(){
        // ACTION_APPLICATION_SETTINGS opens the general application settings list, not this app's
        // page; NEW_TASK is required because the start comes from the application context.
        Intent intent =new Intent(Settings.ACTION_APPLICATION_SETTINGS);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Log.e("SettingUtils", "Turn to Setting");

        getReactApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void getAppId(Promise promise){
        try {
            // getMetaData already catches lookup failures and returns an empty string, so a
            // missing APP_ID resolves as empty instead of rejecting.
            promise.resolve(getAppId(getReactApplicationContext()));
        } catch (Exception e) {
            promise.reject("-1", e);
        }
    }

    @ReactMethod
    public void notificationImg(String path){
        try {
            // Broadcasts a scan request for the file at path so the media store indexes it; any
            // failure is ignored and nothing is reported to JavaScript.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            getReactApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {

        }
    }


    public static String getAppId(Context context) {
        return getMetaData(context, "APP_ID");
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "APP_KEY");
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if(appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
                // Concatenating with an empty string turns any stored type into text, e.g. an
                // integer meta-data value 42 becomes the string "42".
                return "" + appInfo.metaData.get(key);
            }
            Log.e("VV", "The meta-data key is not exists." + key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
