package com.talvinix.vvsdk.http.request;

import java.util.HashMap;
import java.util.Map;

/** The SDK's init call: whether the channel's sign failed, and the device, when the player allows it. */
public class InitRequest {
    private final Map<String, String> params = new HashMap<>();

    public void setFlag(int flag) {
        params.put("flag", String.valueOf(flag));
    }

    public void setDevice(String model, String osVersion, String screen) {
        params.put("model", model);
        params.put("osVersion", osVersion);
        params.put("screen", screen);
    }

    public Map<String, String> toParams() {
        return new HashMap<>(params);
    }
}
