package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): a user's profile. */
public class TIMUserProfile {
    private final String identifier;
    String nickName;
    String faceUrl = "";

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
        this.nickName = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
