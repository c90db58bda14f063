package com.talvinix.vvsdk.core;

import android.os.Bundle;

import com.talvinix.vvsdk.http.request.ParamLogin;
import com.talvinix.vvsdk.presenter.login.LoginPresenter;

/**
 * Login started from outside: when the platform's app launches the game with its logged-in
 * account ("account" and "token" extras), the next login uses it without a screen. Also notes
 * that the player entered the game with a role.
 */
public final class LoginHelper {
    private static Bundle launchExtras;
    private static boolean roleUploaded;

    private LoginHelper() {
    }

    public static synchronized void saveLaunchExtras(Bundle extras) {
        launchExtras = extras;
    }

    public static synchronized boolean isPullLoginPending() {
        return launchExtras != null && launchExtras.getString("account") != null && launchExtras.getString("token") != null;
    }

    public static synchronized void doPullLogin() {
        ParamLogin paramLogin = new ParamLogin();
        paramLogin.setUsername(launchExtras.getString("account"));
        paramLogin.setToken(launchExtras.getString("token"));
        paramLogin.setLoginType(RegionHelper.isTw() ? "Tw" : "mobile");
        launchExtras = null;
        new LoginPresenter(null).login(paramLogin);
    }

    public static synchronized void markRoleUpload() {
        roleUploaded = true;
    }
}
