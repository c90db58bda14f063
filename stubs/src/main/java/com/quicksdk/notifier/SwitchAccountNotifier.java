package com.quicksdk.notifier;

/** Stand-in for the QuickSDK host's account switch listener: a login under another name. */
public interface SwitchAccountNotifier extends LoginNotifier {
}
