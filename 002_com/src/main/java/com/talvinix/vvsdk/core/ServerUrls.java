/*
 * Stores the API and web roots taken from GameSettings and builds web page addresses from the web
 * root. applyConfig must run before the URL builders: buildRegistraUrl reads the settings it
 * stores, and webRoot stays null until then. Both roots always end in "/", so page paths are
 * appended without a separator.
 */
package com.talvinix.vvsdk.core;

import android.text.TextUtils;

import com.talvinix.vvsdk.http.config.GameSettings;
import com.talvinix.vvsdk.support.PrefsStore;
import com.talvinix.vvsdk.support.AppInfo;

public class ServerUrls {
    private static GameSettings sdkSettings;
    private static String webRoot;
    private static String apiRoot;

    /**
     * Null settings are ignored. An empty host or web URL leaves the previous root in place;
     * otherwise a trailing "/" is added if missing.
     */
    public static void applyConfig(GameSettings game) {
        if (game != null) {
            sdkSettings = game;
            String game_hostserver = game.getHostServer();
            if (!TextUtils.isEmpty(game_hostserver)) {
                if (!game_hostserver.endsWith("/")) {
                    game_hostserver += "/";
                }
                apiRoot = game_hostserver;
            }

            String game_weburl = game.getWebUrl();
            if (!TextUtils.isEmpty(game_weburl)) {
                if (!game_weburl.endsWith("/")) {
                    game_weburl += "/";
                }
                webRoot = game_weburl;
            }
        }
    }

    /**
     * A configured API root wins. Otherwise a fixed address is chosen by environment flag, the
     * online check coming first, and "" is returned when no flag is set.
     */
    public static String getApiHost() {
        if (!TextUtils.isEmpty(apiRoot)) {
            return apiRoot;
        }

        if (PlatformFlags.isOnlineEnv()) {
            return "https://logic.app.playhub.example/";
        }

        if (PlatformFlags.isTestEnv()) {
            return "https://test-app3.gamesite.example/";
        }

        return "";
    }

    /**
     * Sends the remote versions alongside the locally stored ones ("" when none are stored),
     * together with both update flags, then the common params and the CDN server.
     */
    public static String buildRegistraUrl() {
        String userProtocolVersion = String.valueOf(sdkSettings.getUserProtocolVersion());
        String userPrivateVersion = String.valueOf(sdkSettings.getPrivacyVersion());
        String url = webRoot + "RegistraDialog";
        url += "?userProtocolVersion=" + userProtocolVersion;
        url += "&userPrivateVersion=" + userPrivateVersion;
        url += "&localUserProtocolVersion=" + PrefsStore.getString("USER_PROTOCOL_VERSION", "");
        url += "&localUserPrivateVersion=" + PrefsStore.getString("USER_PRIVACY_VERSION", "");
        url += "&userProtocolUpdate=" + sdkSettings.getUserProtocolUpdate();
        url += "&userPrivateProtocolUpdate=" + sdkSettings.getPrivacyProtocolUpdate();
        url += "&" + SdkConfig.buildCommonParams();
        url += "&cdnServer=" + SdkConfig.getCdnServer();

        return url;
    }


    public static String getPayBaseUrl() {
        String baseUrl = webRoot;
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("?")) {
            baseUrl += "pay?";
        }
        return baseUrl;
    }

    public static String getWalletUrl() {
        String url = webRoot + "wallet/index";
        url += "?" + SdkConfig.buildCommonParams();
        // The coin balance comes from the current account, formatted by AppInfo.
        url += "&platformCoin=" + AppInfo.formatCoin(AccountManager.getCurrentAccount().getPlatformCoin());
        url += "&platformCoinName=" + SdkConfig.getPlatformCoinName();
        return url;
    }

    public static String getCustomerServiceUrl() {
        // Has no query part; SdkConfig.getServiceUrl adds "?" and the common params.
        String url = webRoot + "service";
        return url;
    }

    public static String getGiftUrl() {
        String url = webRoot + "gift/index";
        url += "?" + SdkConfig.buildCommonParams();
        return url;
    }
}
