package com.umeng.socialize;

/** Stand-in for the Umeng share SDK's settings. */
public class UMShareConfig {
    boolean needAuthOnGetUserInfo = true;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
