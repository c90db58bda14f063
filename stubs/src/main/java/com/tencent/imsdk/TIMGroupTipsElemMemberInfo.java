package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager). */
public class TIMGroupTipsElemMemberInfo {
    private final String identifier;
    private final long shutupTime;

    TIMGroupTipsElemMemberInfo(String identifier, long shutupTime) {
        this.identifier = identifier;
        this.shutupTime = shutupTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getShutupTime() {
        return shutupTime;
    }
}
