package com.talvinix.vvsdk.core.role;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which account each role ("server_role") belongs to: the first account that reported it. */
public final class RoleOwnership {
    public static final Map<String, String> owners = new ConcurrentHashMap<>();

    private RoleOwnership() {
    }
}
