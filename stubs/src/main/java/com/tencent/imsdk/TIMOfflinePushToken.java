package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): a vendor push token. */
public class TIMOfflinePushToken {
    final long busiId;
    final String token;

    public TIMOfflinePushToken(long busiId, String token) {
        this.busiId = busiId;
        this.token = token;
    }
}
