package com.talvinix.vvsdk.settings;

import android.text.TextUtils;

import com.talvinix.vvsdk.support.PrefsStore;

/** The player's choices the SDK abides by: no device details are sent before the privacy terms were accepted. */
public final class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public boolean isDeviceInfoDisabled() {
        return TextUtils.isEmpty(PrefsStore.getString("USER_PRIVACY_VERSION", null));
    }
}
