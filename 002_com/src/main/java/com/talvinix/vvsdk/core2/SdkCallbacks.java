/*
 * Only logs: each method writes one info line naming its step and changes no SDK state, so these
 * can be called in any order and more than once.
 */
package com.talvinix.vvsdk.core2;

import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.support.AppLogger;

/** Steps of the SDK's calls that the game may follow: each is written to the SDK's log. */
public class SdkCallbacks {
    private static final SdkCallbacks INSTANCE = new SdkCallbacks();

    public static SdkCallbacks getInstance() {
        return INSTANCE;
    }

    public void onInitFinished() {
        AppLogger.logInfo("callback: init finished");
    }

    public void onLoginStarted() {
        AppLogger.logInfo("callback: login started");
    }

    /**
     * The flag only goes into the log text; a false value stops nothing here.
     */
    public void onPayStarted(boolean payInfoValid) {
        AppLogger.logInfo("callback: pay started, pay info valid: " + payInfoValid);
    }

    /**
     * The data is logged through its own toString, whatever that prints.
     */
    public void onRoleSubmitted(UserExtraData data) {
        AppLogger.logInfo("callback: role submitted " + data);
    }

    public void onExitPrepare() {
        AppLogger.logInfo("callback: exit prepare");
    }

    public void onLogoutDone() {
        AppLogger.logInfo("callback: logout done");
    }

    public void onPermissionsResult() {
        AppLogger.logInfo("callback: permissions result");
    }
}
