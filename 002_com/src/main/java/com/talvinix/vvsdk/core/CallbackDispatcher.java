package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.support.AppLogger;

/** Hands the SDK's state changes on to the game: set up (init ok), logged out. */
public final class CallbackDispatcher {
    private CallbackDispatcher() {
    }

    public static void onGameLaunched() {
        ResultNotifier.notifyInitSuccess();
    }

    public static void onLogout(String playerId) {
        AppLogger.logInfo("logout: " + playerId);
        ResultNotifier.notifyLogout();
    }
}
