package com.talvinix.vvsdk.open;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values the game hands to an SDK call (game parameters, pay info, role data). */
public class SDKParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public SDKParams() {
    }

    /** A copy of other's values; none when other is null. */
    public SDKParams(SDKParams other) {
        if (other != null) {
            values.putAll(other.values);
        }
    }

    public SDKParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /** The value under key, or defaultValue when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
