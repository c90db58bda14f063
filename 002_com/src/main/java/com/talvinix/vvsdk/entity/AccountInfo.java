/*
 * Holds one account's data as plain fields, which ApiClient's login fills from the server's answer
 * and from the request. Reported roles go in a concurrent map keyed by server and role id. Some
 * getters are second names for one field: getArea reads the area code, getAvatarUrl the avatar,
 * and getAccountKey the user id. Setting the field therefore changes what both names return.
 */
package com.talvinix.vvsdk.entity;

import com.talvinix.vvsdk.open.UserExtraData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A platform account: how it logs in, its session, the player's flags and the roles it reported. */
public class AccountInfo {
    private String account;
    private String password;
    /**
     * True once the password field holds the server's MD5 instead of the typed text; ApiClient's
     * login sets it with the hash it receives.
     */
    private boolean passwordIsMd5;
    private String phoneAreaCode;
    /**
     * A boxed Integer that starts at 0, so its getter returns null only if null is set.
     */
    private Integer loginTypeByUser = 0;
    private String avatar;
    private String userId;
    private String token;
    private String loginType;
    private String mobile;
    private boolean guest;
    private boolean registered;
    private String boundAccount;
    private String nickname;
    private int adultType;
    private int antiAddictionSwitch;
    private boolean protocolAgreed;
    private double platformCoin;
    private String serverName;
    private UserExtraData extraData;
    /**
     * Final and concurrent, so several threads can read and update it. getRoleMap hands out this
     * map itself, so every caller shares the same entries.
     */
    private final Map<String, UserExtraData> roleMap = new ConcurrentHashMap<>();

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    /** The password is kept only as its MD5 (a saved one, not shown). */
    public boolean isPasswordSaved() { return passwordIsMd5; }
    public void setPasswordIsMd5(boolean passwordIsMd5) { this.passwordIsMd5 = passwordIsMd5; }
    public String getPhoneAreaCode() { return phoneAreaCode; }
    public String getArea() { return phoneAreaCode; }
    public void setPhoneAreaCode(String phoneAreaCode) { this.phoneAreaCode = phoneAreaCode; }
    /** 0 none, 1 platform account, 2 phone number. */
    public Integer getLoginTypeByUser() { return loginTypeByUser; }
    public void setLoginTypeByUser(Integer loginTypeByUser) { this.loginTypeByUser = loginTypeByUser; }
    public String getAvatar() { return avatar; }
    public String getAvatarUrl() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    /** The key the platform knows the account's roles by: its user id. */
    public String getAccountKey() { return userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public String getMobile() { return mobile; }
    public boolean isGuest() { return guest; }
    public boolean isRegistered() { return registered; }
    public String getBoundAccount() { return boundAccount; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public int getAdultType() { return adultType; }
    public int getAntiAddictionSwitch() { return antiAddictionSwitch; }
    public boolean isProtocolAgreed() { return protocolAgreed; }
    public void setProtocolAgreed(boolean protocolAgreed) { this.protocolAgreed = protocolAgreed; }
    public double getPlatformCoin() { return platformCoin; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public UserExtraData getExtraData() { return extraData; }
    public void setExtraData(UserExtraData extraData) { this.extraData = extraData; }
    /** The roles this account reported, by "server_role". */
    public Map<String, UserExtraData> getRoleMap() { return roleMap; }
    /**
     * Keys the role as server id, an underscore, then role id: server 12 and role 345 give
     * "12_345". Reporting the same pair again replaces the earlier data.
     */
    public void setRoleData(UserExtraData data) { roleMap.put(data.getServerID() + "_" + data.getRoleID(), data); }

    @Override
    public String toString() {
        // Prints only the account, the user id and the login type, so the password and token stay
        // out of any log that uses it.
        return "AccountInfo{account=" + account + ", userId=" + userId + ", loginType=" + loginType + "}";
    }
}
