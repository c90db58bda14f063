package com.quicksdk.apiadapter;

import android.app.Activity;

/** Stand-in for the QuickSDK host's extension adapter, which a channel implements. */
public interface IExtendAdapter {
    String callFunction(Activity activity, int type);

    boolean isFunctionSupported(int type);
}
