/*
 * Wraps the JSON object that the platform's init answer gives for this game, and reads each
 * setting from it when asked, so nothing is parsed or copied up front and a later change to that
 * object shows through. Plain getters fall back to org.json's defaults (an empty string, 0 or
 * false) when a key is missing. The few that must tell a missing value from zero use optInteger.
 * Nested sections come back as small wrapper classes, built fresh on every call.
 */
package com.talvinix.vvsdk.http.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the platform's init answers for this game: its hosts, switches, protocol versions, links and roles. */
public class GameSettings {
    private final JSONObject json;

    /**
     * The object must not be null, since every getter reads it directly and would throw on a null
     * one.
     */
    public GameSettings(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns null when the key is absent, so a caller can tell an unset version from one sent as
     * 0; a value that is present but not a number still reads as 0.
     */
    private Integer optInteger(String key) {
        return json.has(key) ? json.optInt(key) : null;
    }

    public String getGameId() { return json.optString("gameId"); }
    public String getMcId() { return json.optString("mcId"); }
    public String getScId() { return json.optString("scId"); }
    public String getSign() { return json.optString("sign"); }
    public String getApiHost() { return json.optString("apiHost"); }
    public String getCdnHost() { return json.optString("cdnHost"); }
    public String getBaseUrl() { return json.optString("baseUrl"); }
    public String getHostServer() { return json.optString("hostServer"); }
    public String getWebUrl() { return json.optString("webUrl"); }
    public String getWebRoot() { return json.optString("webRoot"); }
    public String getServerRoot() { return json.optString("serverRoot"); }
    public String getAltRoot() { return json.optString("altRoot"); }
    public String getServerClientId() { return json.optString("serverClientId"); }
    public int getFloatFlag() { return json.optInt("floatFlag"); }
    public boolean isRealNameCheck() { return json.optBoolean("realNameCheck"); }
    public int getUploadInterval() { return json.optInt("uploadInterval"); }
    public int getHeartbeat() { return json.optInt("heartbeat"); }
    /**
     * Falls back to 60 * 1000, that is 60000, only when the key is missing; every other int getter
     * here falls back to 0.
     */
    public int getHeartbeatInterval() { return json.optInt("heartbeatInterval", 60 * 1000); }
    public int getAdultVerifySwitch() { return json.optInt("adultVerifySwitch"); }
    public int getPaySwitch() { return json.optInt("paySwitch"); }
    public int getRoomSwitch() { return json.optInt("roomSwitch"); }
    public int getVipSwitch() { return json.optInt("vipSwitch"); }
    public int getChatSwitch() { return json.optInt("chatSwitch"); }
    public Integer getUserProtocolVersion() { return optInteger("userProtocolVersion"); }
    public Integer getPrivacyVersion() { return optInteger("privacyVersion"); }
    public int getUserProtocolUpdate() { return json.optInt("userProtocolUpdate"); }
    public int getPrivacyProtocolUpdate() { return json.optInt("privacyProtocolUpdate"); }

    /**
     * Builds a fresh list on each call, which is empty, not null, when "roles" is missing or is
     * not an array.
     */
    public List<String> getRoles() {
        JSONArray array = json.optJSONArray("roles");
        List<String> roles = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            roles.add(array.optString(i));
        }
        return roles;
    }

    /**
     * Never returns null: a missing or non-object "links" gives a wrapper over an empty object,
     * whose URLs all read as empty strings.
     */
    public ServerLinks getLinks() {
        return new ServerLinks(json.optJSONObject("links"));
    }

    public FeatureFlags getDialogInfo() {
        return new FeatureFlags(json.optJSONObject("dialogInfo"));
    }

    /**
     * Unlike the other sections, this returns null when the key is absent; when the key holds
     * something other than an object, the wrapper is built around a null object instead.
     */
    public ProtocolConfig getProtocolConfig() {
        return json.has("protocolConfig") ? new ProtocolConfig(json.optJSONObject("protocolConfig")) : null;
    }

    /** The platform's pages for this game; an empty one keeps the platform's own. */
    public static class ServerLinks {
        private final JSONObject json;

        ServerLinks(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        public String getLoginUrl() { return json.optString("loginUrl"); }
        public String getPayUrl() { return json.optString("payUrl"); }
        public String getCustomerUrl() { return json.optString("customerUrl"); }
        public String getWalletUrl() { return json.optString("walletUrl"); }
        public String getGiftUrl() { return json.optString("giftUrl"); }
    }

    /** A message the platform shows once set up (enabled), before the game goes on. */
    public static class FeatureFlags {
        private final JSONObject json;

        FeatureFlags(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        /**
         * Only the number 1 turns the message on; 0, 2 or a missing key leave it off.
         */
        public boolean isEnabled() { return json.optInt("enabled") == 1; }
        public String getTitle() { return json.optString("title"); }
        public String getContent() { return json.optString("content"); }
    }

    /** Where the user protocol and privacy pages are. */
    public static class ProtocolConfig {
        private final JSONObject json;

        ProtocolConfig(JSONObject json) {
            this.json = json;
        }
    }
}
