/*
 * Holds what the SDK knows about its publishing platform. It keeps a Config read once from the
 * app's settings, one account object, and pages, an upload interval, a heartbeat and a real-name
 * flag that its setters fill. The four environment addresses all read the same SQ_SERVER_URL
 * setting on each call, so choosing an environment does not change the server.
 */
package com.tormevex.sdk.platform;

import android.content.Context;

import com.talvinix.vvsdk.support.AppInfo;
import com.tormevex.sdk.account.AccountInfo;

/**
 * The platform the game is published on: its server for each environment (the app's
 * SQ_SERVER_URL setting), its pages, its coin and id, and the account it knows the player by.
 */
public class PlatformSdk {
    private final Context context;
    private final Config config;
    /**
     * One account per instance, created empty and handed out by reference through getAccount.
     */
    private final AccountInfo account = new AccountInfo();
    private String loginUrl;
    private String payUrl;
    private String customerUrl;
    private String walletUrl;
    private String giftUrl;
    private int uploadInterval;
    private int heartbeat;
    private boolean realNameCheck;

    public PlatformSdk(Context context) {
        this.context = context;
        // The platform id falls back to "100" when the app sets none; the coin name is given no
        // fallback here.
        config = new Config(AppInfo.getConfig(context, "SQ_COIN_NAME"), AppInfo.getConfig(context, "SQ_API_PLATFORM_ID", "100"));
    }

    /** The platform in use: this one (the platform's own, code 100). */
    public PlatformSdk getPlatform() {
        return this;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The setting is looked up again on every call rather than kept in a field.
     */
    private String serverUrl() {
        return AppInfo.getConfig(context, "SQ_SERVER_URL");
    }

    public String getReleaseUrl() {
        return serverUrl();
    }

    public String getPreReleaseUrl() {
        return serverUrl();
    }

    public String getInnerTestUrl() {
        return serverUrl();
    }

    public String getOuterTestUrl() {
        return serverUrl();
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setCustomerUrl(String customerUrl) {
        this.customerUrl = customerUrl;
    }

    public void setWalletUrl(String walletUrl) {
        this.walletUrl = walletUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public void setRealNameCheck(boolean realNameCheck) {
        this.realNameCheck = realNameCheck;
    }

    /** The platform's coin name and id. */
    public static class Config {
        private final String coinName;
        private final String platformId;

        /**
         * Built only within the package, here by PlatformSdk's constructor; both values are fixed
         * afterwards.
         */
        Config(String coinName, String platformId) {
            this.coinName = coinName;
            this.platformId = platformId;
        }

        public String getCoinName() {
            return coinName;
        }

        public String getPlatformId() {
            return platformId;
        }
    }
}
