package com.tormevex.sdk.open;

import android.app.Activity;

import com.talvinix.vvsdk.core.ActiveRole;
import com.talvinix.vvsdk.core2.SdkApi;
import com.talvinix.vvsdk.core2.SdkEntry;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.open.SDKParams;

/**
 * The SDK as a game (or a channel adapter) sees it: each call hands on to the SDK's entry
 * points; results come back as events to the registered receivers.
 */
public final class SQPlatform {
    private static final SQPlatform DEFAULT = new SQPlatform(new SdkEntry());
    private final SdkApi api;

    private SQPlatform(SdkApi api) {
        this.api = api;
    }

    public static SQPlatform defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        EventPublisher.instance().register(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        EventPublisher.instance().unregister(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        api.init(activity, params);
    }

    public void login(Activity activity, SDKParams params) {
        api.login(activity, params);
    }

    public void logout(Activity activity, SDKParams params) {
        api.logout(activity, params);
    }

    /** Without params (the adapter passes none), the active role is what exit reports. */
    public void exit(Activity activity, SDKParams params) {
        api.exit(activity, params != null ? params : new SDKParams().put("EXTRA_INFO", ActiveRole.get()));
    }

    public void pay(Activity activity, SDKParams params) {
        api.pay(activity, params);
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        api.submitRoleData(activity, params);
    }

    /** The role becomes the active one only once submitRoleData's checks take it (ApiClient.reportRole). */
    public void onRoleEnter(Activity activity, SDKParams params) {
    }

    public void onRoleLevelUp(Activity activity, SDKParams params) {
    }

    /** The player left the game with this role: none is active any more. */
    public void onRoleExit(Activity activity, SDKParams params) {
        ActiveRole.set(null);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        api.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
