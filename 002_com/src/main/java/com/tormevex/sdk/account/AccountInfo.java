/*
 * Mutable holder for an account's identifiers, filled through setters with no validation.
 */
package com.tormevex.sdk.account;

import android.text.TextUtils;

public class AccountInfo {

    private String userId;
    private String userName;
    private String nickname;
    private String sessionId;
    /**
     * Written only through the deprecated setter; no getter reads it back.
     */
    private String extraInfo;
    private String token;


    public AccountInfo() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Deprecated
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getDisplayName() {
        // Returns the token when it is non-null and non-empty, otherwise userName; for example,
        // token "" with userName "a" gives "a".
        return TextUtils.isEmpty(token)?userName:token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
