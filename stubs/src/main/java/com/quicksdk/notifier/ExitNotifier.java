package com.quicksdk.notifier;

/** Stand-in for the QuickSDK host's exit result listener, which the game sets. */
public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
