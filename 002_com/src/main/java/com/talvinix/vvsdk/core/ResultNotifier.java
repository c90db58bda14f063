package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.http.DeviceInfo;

/**
 * Tells the game how its calls ended, as SDK events: 1 init ok, 2 init failed, 4 login ok, 5 login
 * failed, 6 paid, 7 pay failed, 8 pay cancelled (a failure when it follows 7), 13 logged out,
 * 15 exited, 16 exit cancelled.
 */
public final class ResultNotifier {
    private ResultNotifier() {
    }

    public static void notifyInitSuccess() {
        EventPublisher.instance().publish(1);
    }

    /** Init failed, with the reason. */
    public static void notifyError(String message) {
        EventPublisher.instance().publish(2, message);
    }

    /** The logged-in account's session token and the channel it came through. */
    public static void notifyLoginSuccess() {
        EventPublisher.instance().publish(4, AccountManager.getCurrentAccount().getToken(), DeviceInfo.getMcId());
    }

    public static void notifyLoginFailed(String message) {
        EventPublisher.instance().publish(5, message);
    }

    public static void notifyPaySuccess() {
        EventPublisher.instance().publish(6);
    }

    public static void notifyPayFailed(int code) {
        EventPublisher.instance().publish(7, code);
        EventPublisher.instance().publish(8);
    }

    public static void notifyPayCancel() {
        EventPublisher.instance().publish(8);
    }

    public static void notifyLogout() {
        EventPublisher.instance().publish(13);
    }

    public static void notifyExit() {
        EventPublisher.instance().publish(15, "");
    }

    /** The player chose not to exit. */
    public static void notifyCancel() {
        EventPublisher.instance().publish(16, "cancel");
    }
}
