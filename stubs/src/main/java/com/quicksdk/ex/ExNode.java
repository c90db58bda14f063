package com.quicksdk.ex;

/** Stand-in for the QuickSDK host's error places. */
public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
