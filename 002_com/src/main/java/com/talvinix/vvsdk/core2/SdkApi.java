package com.talvinix.vvsdk.core2;

import android.app.Activity;

import com.talvinix.vvsdk.open.SDKParams;

/** What the SDK offers a game: set up, log in, pay, report roles, log out, exit, permissions. */
public interface SdkApi {
    void init(Activity activity, SDKParams sdkParams);

    void login(Activity activity, SDKParams sdkParams);

    void pay(Activity activity, SDKParams sdkParams);

    void submitRoleData(Activity activity, SDKParams sdkParams);

    void logout(Activity activity, SDKParams sdkParams);

    void exit(Activity activity, SDKParams sdkParams);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void checkPermissions(Activity activity);

    void reinit();

    void reload();
}
