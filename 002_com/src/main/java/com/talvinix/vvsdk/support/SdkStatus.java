package com.talvinix.vvsdk.support;

import com.talvinix.vvsdk.core.SdkConfig;

/** Whether the SDK is busy with a call that another must not interrupt (set-up or logout). */
public final class SdkStatus {
    private SdkStatus() {
    }

    public static boolean isProcessing() {
        return SdkConfig.debugMode || SdkConfig.isLogoutInProgress();
    }
}
