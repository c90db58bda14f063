package com.quicksdk.apiadapter;

import android.app.Activity;

/** Stand-in for the QuickSDK host's SDK adapter, which a channel implements. */
public interface ISdkAdapter {
    void init(Activity activity);

    void exit(Activity activity);

    boolean isShowExitDialog();

    void checkUpdate(Activity activity);

    String getSdkSubVersion();

    String getChannelSdkVersion();
}
