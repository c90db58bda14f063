package com.quicksdk.notifier;

/** Stand-in for the QuickSDK host's logout result listener, which the game sets. */
public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
