package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.http.request.ParamLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * What the login screen holds while it is open: the phone and the platform form's fields, the
 * accounts' avatars, and which form is shown (busy: the phone form).
 */
public final class LoginCache {
    public static final LoginCache state = new LoginCache();

    public final ParamLogin phoneLogin = new ParamLogin();
    public final ParamLogin platformLogin = new ParamLogin();
    public final Map<String, String> avatarMap = new HashMap<>();
    private boolean phoneFormShown;

    public boolean isBusy() {
        return phoneFormShown;
    }

    public void setBusy(boolean phoneFormShown) {
        this.phoneFormShown = phoneFormShown;
    }
}
