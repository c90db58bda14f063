/*
 * Answers permission queries from JavaScript and opens the system screens where the user can grant
 * them. Results go back through Promises as booleans. Below API 23 the checks resolve true, except
 * the overlay check, which asks the app-ops service through reflection. Microphone access is
 * tested by starting a short AudioRecord on the UI thread and seeing whether it enters the
 * recording state. The settings methods build an Intent for this package and start it from the
 * application context on the UI thread.
 */
package com.tormevex.app.client.modules;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;

import java.lang.reflect.Method;

@ReactModule(name = "AndroidPermissionUtilsModule")
public class AndroidPermissionUtilsModule extends ReactContextBaseJavaModule {
    private static final String TAG = AndroidPermissionUtilsModule.class.getSimpleName();

    public AndroidPermissionUtilsModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @NonNull
    @Override
    public String getName() {
        return "AndroidPermissionUtilsModule";
    }


    @ReactMethod
    private void checkPermission(final String permissions, final Promise promise) {

        // Runtime permissions exist from API 23; on earlier platforms the else branch resolves
        // true for any name.
        if (Build.VERSION.SDK_INT >= 23) {
            Context context = getReactApplicationContext();
            // RECORD_AUDIO is answered by a live recording probe instead of the permission API;
            // the method returns here because the probe resolves the promise itself, later, on the
            // UI thread.
            if (permissions.equals(Manifest.permission.RECORD_AUDIO)) {
                isHasRecodeAudioPermission(context, promise);
                return;
            }
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            // Apps that target below 23 go through PermissionChecker rather than
            // Context.checkSelfPermission; in both cases only PERMISSION_GRANTED resolves true.
            int result = targetSdkVersion >= 23 ? context.checkSelfPermission(permissions) : PermissionChecker.checkSelfPermission(context, permissions);
            boolean bool = result == PermissionChecker.PERMISSION_GRANTED ? true : false;
            if(bool){
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } else {
            promise.resolve(true);
        }
    }

    /**
     * These static settings are shared by every microphone probe; bufferSizeInBytes is overwritten
     * on each probe with getMinBufferSize for the other three values.
     */
    private static int audioSource = MediaRecorder.AudioSource.MIC;
    // 录音的采样频率
    private static int sampleRateInHz = 44100;
    // 录音的声道，双声道
    private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 量化的精度
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 缓冲区字节大小
    private static int bufferSizeInBytes = 0;

    /**
     * Resolves the promise asynchronously: true only if an AudioRecord built from the static
     * settings reaches RECORDSTATE_RECORDING, otherwise false. The record is released on both
     * paths, so repeated probes do not hold the microphone.
     */
    private static void isHasRecodeAudioPermission(Context context, Promise promise){

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                bufferSizeInBytes = 0;
                bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                        channelConfig, audioFormat);
                AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                        channelConfig, audioFormat, bufferSizeInBytes);

                try {
                    // An IllegalStateException from startRecording is swallowed, so the state
                    // check below alone decides the result.
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    Log.d(TAG, "isHasRecodeAudioPermission: false");
                    audioRecord.release();
                    promise.resolve(false);
                    return;
                }
                audioRecord.stop();
                audioRecord.release();
                Log.d(TAG, "isHasRecodeAudioPermission: true");
                promise.resolve(true);
            }
        });

    }

    @ReactMethod
    private void goToAppSetting() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // This opens the details page of this app in system settings, addressed by a
                // package: URI built from the app's package name.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an Activity; CLEAR_TASK clears whatever task the screen opens into.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Uri uri = Uri.fromParts("package", getReactApplicationContext().getPackageName(), null);
                intent.setData(uri);
                getReactApplicationContext().startActivity(intent);
            }
        });
    }

    @ReactMethod
    private void showManageAppSetting(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri packageURI = Uri.parse("package:" +getReactApplicationContext().getPackageName());
                // This opens the screen where the user lets this app install packages from unknown
                // sources.
                Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Below API 26 no screen handles the action.
                try {
                    getReactApplicationContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    @ReactMethod
    private void checkAlertWinPermission(Promise promise) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // canDrawOverlays is reached through reflection; if the lookup or the call throws,
                // the error is logged and ret keeps its default of true.
                Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                ret = (boolean) method.invoke(null, getReactApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

        } else {
            ret = getAppOps(getReactApplicationContext());
        }
        promise.resolve(ret);
    }

    @ReactMethod
    private void checkNotificationPermission(Promise promise){
        boolean isOpened = true;
        // Below 23, or if the query throws, isOpened keeps its default of true.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                NotificationManagerCompat manager = NotificationManagerCompat.from(getReactApplicationContext());
                isOpened = manager.areNotificationsEnabled();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        promise.resolve(isOpened);
    }

    @ReactMethod
    private void requestAlertWindowPermission(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The grant is not reported back from this screen, so JavaScript sees the result
                // only by calling checkAlertWinPermission again.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
                // Below API 23 no screen handles the action.
                try {
                    getReactApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }


    /**
     * Calls checkOp(int, int, String) on the app-ops service through reflection, for op 24, the
     * calling uid and this package, and returns true only for MODE_ALLOWED. A null service or any
     * exception from lookup or invocation yields false.
     */
    public static boolean getAppOps(Context context) {
        boolean isEnable = false;
        Object object = null;
        try {
            object = context.getSystemService("appops");
            if(object == null){
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            // 24: system alert window op
            int ops = (Integer) method.invoke(object, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});
            Log.e(TAG, "ops::" + ops);
            if (ops == AppOpsManager.MODE_ALLOWED) {
                isEnable = true;
            }
        } catch (Exception e) {
        }
        return isEnable;
    }


}
