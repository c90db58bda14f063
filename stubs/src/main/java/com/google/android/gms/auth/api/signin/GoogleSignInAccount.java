package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account signed in (a sign-in service). */
public class GoogleSignInAccount {
    private String id;
    private String idToken;

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
