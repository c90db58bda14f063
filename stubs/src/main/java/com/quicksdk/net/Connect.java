package com.quicksdk.net;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/**
 * Stand-in for the QuickSDK host's sign-in check (a sign-in service): the channel's user is
 * accepted as the adapter hands it on when it carries the channel's session token (the host's
 * server would verify it with the channel), else the login fails.
 */
public class Connect {
    private static final Connect INSTANCE = new Connect();

    public static Connect getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        if (notifier == null) {
            return;
        }
        if (userInfo.getToken() == null || userInfo.getToken().isEmpty()) {
            notifier.onFailed("user not verified", "");
        } else {
            notifier.onSuccess(userInfo);
        }
    }
}
