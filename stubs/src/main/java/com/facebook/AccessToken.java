package com.facebook;

/** Stand-in for Facebook's login token (a sign-in service): nobody is logged in with Facebook. */
public class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
