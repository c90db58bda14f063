package com.quicksdk.notifier;

/** Stand-in for the QuickSDK host's init result listener, which the game sets. */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
