package com.google.android.gms.auth.api.signin;

import android.content.Context;

/** Stand-in for Google sign-in (a sign-in service): nobody is signed in with Google. */
public class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
