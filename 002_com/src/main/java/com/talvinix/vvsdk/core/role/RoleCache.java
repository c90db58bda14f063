package com.talvinix.vvsdk.core.role;

import com.talvinix.vvsdk.support.PrefsStore;

import org.json.JSONArray;

import java.util.List;

/** The roles the server last named for this game, kept across starts. */
public final class RoleCache {
    public static List<String> roles;

    private RoleCache() {
    }

    public static void save() {
        PrefsStore.putString("KEY_ROLES", new JSONArray(roles).toString());
    }
}
