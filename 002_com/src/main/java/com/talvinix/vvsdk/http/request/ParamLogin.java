package com.talvinix.vvsdk.http.request;

/** A login as typed or remembered: account (user name), password or saved session, area code and login type. */
public class ParamLogin {
    private String account;
    private String password;
    private boolean passwordSaved;
    private String token;
    private String area;
    private Integer userType;
    private String loginType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUsername(String username) {
        this.account = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The password is the saved MD5 of an earlier login, not what was typed. */
    public boolean isPasswordSaved() {
        return passwordSaved;
    }

    public void setPasswordSaved(boolean passwordSaved) {
        this.passwordSaved = passwordSaved;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    @Override
    public String toString() {
        return "ParamLogin{account=" + account + ", area=" + area + ", passwordSaved=" + passwordSaved + ", loginType=" + loginType + "}";
    }
}
