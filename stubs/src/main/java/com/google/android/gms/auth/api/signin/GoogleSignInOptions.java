package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's options (a sign-in service): what a sign-in asks for. */
public class GoogleSignInOptions {
    /**
     * DEFAULT_SIGN_IN here asks for nothing (no ID, no token, no email), unlike Google's, which
     * already includes the user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, false);
    private final boolean requestId;
    private final String serverClientId;
    private final boolean requestEmail;

    private GoogleSignInOptions(boolean requestId, String serverClientId, boolean requestEmail) {
        this.requestId = requestId;
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    /** Builds the options on top of others. */
    public static class Builder {
        private boolean requestId;
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            requestId = options.requestId;
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, serverClientId, requestEmail);
        }
    }
}
