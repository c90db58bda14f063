/*
 * Exposes audio controls to React Native JavaScript under the name TRTCModule. Each method posts
 * its work to the UI thread, calls the shared TRTCManager, and then resolves the promise with 0.
 * None of them rejects, so JavaScript only learns that the calls were made, not that they took
 * effect. The manager instance is fetched on each call; its Context only matters if it does not
 * exist yet.
 */
package com.tormevex.app.client.trtc;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "TRTCModule")
public class TRTCModule extends ReactContextBaseJavaModule {

    public TRTCModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TRTCModule";
    }

    @ReactMethod
    public void enableAudio(Boolean enable, Promise promise) {
        // The promise resolves only after the posted runnable runs, so an awaiting caller
        // continues after the SDK calls return.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single flag drives both local capture and all remote playback; false stops
                // capture only if an earlier call started it.
                TRTCManager.getInstance(getReactApplicationContext()).enableLocalAudio(enable);
                TRTCManager.getInstance(getReactApplicationContext()).enableSpeaker(enable);
                if (enable == true) {
                } else {
                }

                promise.resolve(0);
            }
        });
    }

    @ReactMethod
    public void openMic(Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts capture as well as unmuting, so this works even if audio was never
                // enabled; closeMic below only mutes and leaves capture running.
                TRTCManager.getInstance(getReactApplicationContext()).enableLocalAudio(true);
                TRTCManager.getInstance(getReactApplicationContext()).enableMic(true);
                promise.resolve(0);
            }
        });
    }

    @ReactMethod
    public void closeMic(Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TRTCManager.getInstance(getReactApplicationContext()).enableMic(false);
                promise.resolve(0);
            }
        });
    }

    @ReactMethod
    public void openSpeaker(Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Also updates the manager's speaker flag, which controls remote views that start
                // later.
                TRTCManager.getInstance(getReactApplicationContext()).enableSpeaker(true);
                promise.resolve(0);
            }
        });
    }

    @ReactMethod
    public void closeSpeaker(Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TRTCManager.getInstance(getReactApplicationContext()).enableSpeaker(false);
                promise.resolve(0);
            }
        });
    }

}
