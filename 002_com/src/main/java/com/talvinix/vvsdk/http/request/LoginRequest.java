package com.talvinix.vvsdk.http.request;

import java.util.HashMap;
import java.util.Map;

/** Names the account a session call (logout) is for: by its key or its user id. */
public class LoginRequest {
    private final Map<String, String> params = new HashMap<>();

    public void setAccountKey(String accountKey) {
        params.put("userId", String.valueOf(accountKey));
    }

    public void setUserId(String userId) {
        params.put("userId", String.valueOf(userId));
    }

    public Map<String, String> toParams() {
        return new HashMap<>(params);
    }
}
