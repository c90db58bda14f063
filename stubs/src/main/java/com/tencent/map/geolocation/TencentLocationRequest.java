package com.tencent.map.geolocation;

/** Stand-in for Tencent location's request (see TencentLocationManager). */
public class TencentLocationRequest {
    long interval = 5000;
    boolean allowCache;
    int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    /**
     * This stub ignores the level; in Tencent's SDK it sets how much address detail comes back.
     */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
