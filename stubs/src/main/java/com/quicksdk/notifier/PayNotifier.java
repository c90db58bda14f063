package com.quicksdk.notifier;

/** Stand-in for the QuickSDK host's payment result listener, which the game sets. */
public interface PayNotifier {
    void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

    void onCancel(String cpOrderId);

    void onFailed(String cpOrderId, String message, String trace);
}
