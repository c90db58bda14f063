package com.quicksdk.apiadapter.tormevex755sy;

import android.app.Application;

import com.talvinix.vvsdk.core.SdkConfig;
import com.tormevex.sdk.platform.PlatformSdk;

/**
 * 接入方请合理实现此Application
 *
 */
public class ChannelApplication extends Application {
    /** The platform the SDK works with is set up with the app. */
    @Override
    public void onCreate() {
        super.onCreate();
        SdkConfig.setPlatformSdk(new PlatformSdk(this));
    }
}
