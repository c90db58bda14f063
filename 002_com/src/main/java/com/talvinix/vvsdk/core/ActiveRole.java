package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.open.UserExtraData;

/** The role the player is playing now (entered or levelled up), none after leaving or logging out. */
public final class ActiveRole {
    private static UserExtraData role;

    private ActiveRole() {
    }

    public static synchronized void set(UserExtraData data) {
        role = data;
    }

    public static synchronized UserExtraData get() {
        return role;
    }
}
