/*
 * Holds SDK-wide runtime state in static fields and builds the web addresses the SDK opens. Flags
 * such as suspended, full screen and float visibility are plain statics that other classes set and
 * read; logout, for example, sets suspended. Feature checks read the GameSettings stored by
 * setGameSettings and return false, empty or null until it is set. Page URLs join a root from
 * settings or ServerUrls with buildCommonParams, which adds device and platform fields and, for a
 * signed-in user, token and role fields. getServerList fetches or reuses a cached list and falls
 * back to Defaults.SERVER_URLS.
 */
package com.talvinix.vvsdk.core;

import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.talvinix.vvsdk.entity.UserInfo;
import com.talvinix.vvsdk.http.ApiClient;
import com.talvinix.vvsdk.http.DeviceInfo;
import com.talvinix.vvsdk.http.HttpHelper;
import com.talvinix.vvsdk.http.ProtocolParser;
import com.talvinix.vvsdk.http.config.GameSettings;
import com.talvinix.vvsdk.session.SdkSession;
import com.talvinix.vvsdk.support.PrefsStore;
import com.talvinix.vvsdk.support.StringUtils;
import com.talvinix.vvsdk.util.HashUtil;
import com.talvinix.vvsdk.support.AppInfo;
import com.talvinix.vvsdk.support.UrlParams;
import com.talvinix.vvsdk.support.DebugLogger;
import com.talvinix.vvsdk.open.UserExtraData;
import com.tormevex.sdk.platform.Defaults;
import com.tormevex.sdk.platform.PlatformSdk;
import com.tormevex.sdk.reactive.core.Task;
import com.tormevex.sdk.reactive.core.Result;
import com.tormevex.sdk.reactive.core.functions.Function;
import com.tormevex.sdk.reactive.core.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SdkConfig {

    public static boolean sandboxMode = false;
    private static String baseUrl;
    private static boolean loginEnabled = true;
    /**
     * Set to true by AccountManager.logout; while it is true, canAutoLogin returns false.
     */
    private static boolean suspended = false;
    private static boolean logoutInProgress = false;
    private static boolean fullScreen = false;
    private static boolean gameLaunched = false;
    private static boolean floatVisible = false;
    private static UserInfo userInfo;
    private static GameSettings gameSettings;
    private static PlatformSdk platformSdk;
    private static String cdnServer;
    private static String apiUrl;
    public static boolean debugMode = false;
    /**
     * Raw text of the first server list obtained; getServerList reuses it for the rest of the
     * process instead of fetching again.
     */
    private static String cachedServerList = null;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getBaseHost() {
        String baseHost = getBaseUrl();
        if (StringUtils.isEmpty(baseHost)) {
            baseHost = "";
        } else {
            String[] urlPieces = baseHost.split("/");
            if (urlPieces.length >= 3) {
                baseHost = urlPieces[0] + "//" + urlPieces[2];
            }
        }
        return baseHost;
    }

    public static boolean hasBaseUrl() {
        return !TextUtils.isEmpty(baseUrl);
    }

    public static void setBaseUrl(String baseUrl) {
        // Empty input is ignored, so the previous value stays. Non-empty text that StringUtils
        // does not accept as a URL is replaced by the fixed default address.
        if (!TextUtils.isEmpty(baseUrl)) {
            if (!StringUtils.isUrl(baseUrl)) {
                baseUrl = "http://www.gamesite.example";
            }
            SdkConfig.baseUrl = baseUrl;
        }
    }

    public static UserInfo getUserInfo() {
        // Never null: when unset, a new empty UserInfo is returned on each call.
        return userInfo == null ? new UserInfo() : userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        SdkConfig.userInfo = userInfo;
    }

    public static void setGameSettings(GameSettings gameSettings) {
        SdkConfig.gameSettings = gameSettings;
    }

    public static String getGameId() {
        // Returns "" when settings are not loaded yet or the game id is empty.
        return gameSettings != null && !TextUtils.isEmpty(gameSettings.getGameId()) ? gameSettings.getGameId() : "";
    }

    public static boolean isAdultVerifyOn() {
        return gameSettings != null && gameSettings.getAdultVerifySwitch() == 1;
    }

    public static Integer getProtocolVersion() {
        return gameSettings != null ? gameSettings.getUserProtocolVersion() : null;
    }

    public static boolean needsAgreementUpdate() {
        // Returns false before settings load, in overseas builds, or when either remote version is
        // null.
        if (gameSettings == null || PlatformFlags.isOverseas()) {
            return false;
        }
        String storedProtocolVersion = PrefsStore.getString("USER_PROTOCOL_VERSION", (String) null);
        String storedPrivacyVersion = PrefsStore.getString("USER_PRIVACY_VERSION", (String) null);
        Integer remoteProtocolVersion = gameSettings.getUserProtocolVersion();
        Integer remotePrivacyVersion = gameSettings.getPrivacyVersion();

        if (remoteProtocolVersion == null || remotePrivacyVersion == null) {
            return false;
        }

        boolean protocolUpdated = false;
        boolean privacyUpdated = false;

        // When neither version has been stored locally, both agreements count as updated.
        // Otherwise a document counts only if its stored version differs and its update flag is 1.
        // Example: remote protocol 3 with stored "2" counts only when getUserProtocolUpdate() is
        // 1.
        if (TextUtils.isEmpty(storedProtocolVersion) && TextUtils.isEmpty(storedPrivacyVersion)) {
            protocolUpdated = true;
            privacyUpdated = true;
        } else {
            boolean protocolVersionMatches = String.valueOf(remoteProtocolVersion).equals(storedProtocolVersion);
            boolean privacyVersionMatches = String.valueOf(remotePrivacyVersion).equals(storedPrivacyVersion);

            if (!protocolVersionMatches && gameSettings.getUserProtocolUpdate() == 1) {
                protocolUpdated = true;
            }

            if (!privacyVersionMatches && gameSettings.getPrivacyProtocolUpdate() == 1) {
                privacyUpdated = true;
            }
        }

        return protocolUpdated || privacyUpdated;
    }

    public static boolean isPayEnabled() {
        return gameSettings != null && gameSettings.getPaySwitch() == 1;
    }

    public static boolean isRoomEnabled() {
        return gameSettings != null && gameSettings.getRoomSwitch() == 1;
    }

    public static boolean isVipEnabled() {
        return gameSettings != null && gameSettings.getVipSwitch() == 1;
    }

    public static boolean isChatEnabled() {
        return gameSettings != null && gameSettings.getChatSwitch() == 1;
    }

    public static int getHeartbeatInterval() {
        // Falls back to 60 * 1000 (60000) when settings are not loaded.
        return gameSettings != null ? gameSettings.getHeartbeatInterval() : 60 * 1000;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        SdkConfig.apiUrl = apiUrl;
    }

    public static PlatformSdk getPlatformSdk() {
        return platformSdk;
    }

    public static void setPlatformSdk(PlatformSdk platformSdk) {
        SdkConfig.platformSdk = platformSdk;
    }

    public static boolean isGameLaunched() {
        return gameLaunched;
    }

    public static void setGameLaunched(boolean gameLaunched) {
        SdkConfig.gameLaunched = gameLaunched;
    }

    public static boolean isLoginEnabled() {
        return loginEnabled;
    }

    public static void setLoginEnabled(boolean loginEnabled) {
        SdkConfig.loginEnabled = loginEnabled;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void setSuspended(boolean suspended) {
        SdkConfig.suspended = suspended;
    }


    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static void setFullScreen(boolean fullScreen) {
        SdkConfig.fullScreen = fullScreen;
    }

    public static boolean isLogoutInProgress() {
        return logoutInProgress;
    }

    public static void setLogoutInProgress(boolean logoutInProgress) {
        SdkConfig.logoutInProgress = logoutInProgress;
    }

    public static String getCdnServer() {
        return cdnServer;
    }

    public static void setCdnServer(String cdnServer) {
        SdkConfig.cdnServer = cdnServer;
    }

    public static boolean isFloatVisible() {
        return floatVisible;
    }

    public static void setFloatVisible(boolean floatVisible) {
        SdkConfig.floatVisible = floatVisible;
    }

    public static String getPlatformCoinName() {
        String platformCoinDesc = null;
        String platformCoinName = "平台币";
        // Any exception while reading the platform's coin name, including one from a platform SDK
        // that is not set, is printed and the built-in name is kept; an empty configured name also
        // keeps it.
        try {
            platformCoinDesc = getPlatformSdk().getConfig().getCoinName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(platformCoinDesc)) {
            platformCoinName = platformCoinDesc;
        }

        return platformCoinName;
    }

    /**
     * Marks the game launched and tells the game before initializing SdkSession, which is
     * initialized only once.
     */
    public static void initialize() {
        setGameLaunched(true);
        CallbackDispatcher.onGameLaunched();
        if (!SdkSession.getInstance().isInitialized()) {
            SdkSession.getInstance().initialize();
        }
    }

    /**
     * Returns a query string with no leading "?" or "&", so each caller adds the separator. A
     * platform SDK must already be set, because its config is read unconditionally.
     */
    public static String buildCommonParams() {
        String params = "";
        params += "gameId=" + DeviceInfo.getGameId();
        params += "&platformId=" + getPlatformSdk().getConfig().getPlatformId();
        params += "&deviceType=1";
        params += "&deviceId=" + DeviceInfo.getDeviceId();
        params += "&sdkVersion=" + DeviceInfo.getSdkVersion();
        params += "&mcId=" + DeviceInfo.getMcId();
        params += "&scId=" + DeviceInfo.getScId();
        params += "&antiVersion=" + DeviceInfo.getAntiVersion();
        params += "&gameVersion=" + AppInfo.getGameVersion();

        // User, token and role fields are added only when hasLoggedInAccount is true. The role
        // texts are URL-encoded as UTF-8; the ids, token and level are appended as they are.
        if (AccountManager.hasLoggedInAccount()) {
            params += "&userId=" + AccountManager.getCurrentAccount().getUserId();
            params += "&token=" + AccountManager.getCurrentAccount().getToken();

            try {
                UserExtraData ued;
                ued = AccountManager.getCurrentAccount().getExtraData();
                if (ued != null) {
                    params += "&zoneId=" + URLEncoder.encode(ued.getServerID(), "utf-8");
                    params += "&zoneName=" + URLEncoder.encode(ued.getServerName(), "utf-8");
                    params += "&roleId=" + URLEncoder.encode(ued.getRoleID(), "utf-8");
                    params += "&roleName=" + URLEncoder.encode(ued.getRoleName(), "utf-8");
                    params += "&roleLevel=" + ued.getRoleLevel();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public static String getVideoRoomUrl() {
        // getServerRoot returns "" before settings load, which leaves only the path; the same
        // holds for the other page URLs built from it.
        String url = getServerRoot() + "sdk/videoRoomList/videoRoomList/index.html?";
        url += buildCommonParams();
        return url;
    }

    public static String getSquareUrl() {
        String url = getServerRoot() + "sdk/square/index.html?";
        url += buildCommonParams();
        return url;
    }

    public static String getWelfareUrl() {
        String url = getServerRoot() + "sdk/welfare/welfare/index.html?";
        url += buildCommonParams();
        return url;
    }

    public static String getInfoPageUrl() {
        String url = getApiUrl() + "sdkinfor/inforPage.do?";
        url += buildCommonParams();
        return url;
    }

    public static String getVipUrl() {
        String flag = "wasai";
        String url;
        if (flag.equalsIgnoreCase("sq")) {
            return getMemberUrl();
        } else {
            url = getServerRoot() + "sdk/vip/vip/index.html?";
            url += buildCommonParams();
            return url;
        }
    }

    /**
     * Builds its own shorter parameter list instead of calling buildCommonParams: it has no mcId,
     * scId, antiVersion, token or role fields. The user id is added even when no one is signed in,
     * taken from the placeholder account.
     */
    public static String getMemberUrl() {
        String url = "";
        url += "gameId=" + DeviceInfo.getGameId();
        url += "&platformId=" + getPlatformSdk().getConfig().getPlatformId();
        url += "&userId=" + AccountManager.getCurrentAccount().getUserId();
        url += "&deviceType=1";
        url += "&deviceId=" + DeviceInfo.getDeviceId();
        url += "&sdkVersion=" + DeviceInfo.getSdkVersion();
        url += "&gameVersion=" + AppInfo.getGameVersion();
        return getApiUrl() + "sdkmember/member.do?" + url;
    }

    /**
     * Adds a trailing "/" so page paths can be appended directly; returns "" when settings are
     * missing.
     */
    public static String getWebRoot() {
        String webRoot = "";
        if (gameSettings != null) {
            webRoot = gameSettings.getWebRoot();
            if (!TextUtils.isEmpty(webRoot) && !webRoot.endsWith("/")) {
                webRoot = webRoot + "/";
            }
        }
        return webRoot;
    }

    /**
     * Same trailing-slash rule as getWebRoot, applied to the server root.
     */
    public static String getServerRoot() {
        String serverRoot = "";
        if (gameSettings != null) {
            serverRoot = gameSettings.getServerRoot();
            if (!TextUtils.isEmpty(serverRoot) && !serverRoot.endsWith("/")) {
                serverRoot = serverRoot + "/";
            }
        }
        return serverRoot;
    }

    /**
     * Only non-empty values are added; buildUrl then appends them to the customer service URL.
     */
    public static String buildRemarkUrl(String remark, String loginAccount) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(loginAccount)) {
            params.put("loginAccount", loginAccount);
        }
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        return buildUrl(params);
    }

    public static String buildUrl(Map<String, String> params) {
        // getServiceUrl already ends its query with the common params, so extra params are joined
        // with "&".
        String url = getServiceUrl();

        if (params != null && params.size() > 0) {
            String paramStr = UrlParams.toQueryString(params);
            if (!TextUtils.isEmpty(paramStr)) {
                url += "&" + paramStr;
            }
        }
        return url;
    }

    public static String getServiceUrl() {

        // Takes the web root from ServerUrls plus "service", then adds "?" and the common params.
        String url = ServerUrls.getCustomerServiceUrl();
        url += "?";
        url += buildCommonParams();
        return url;
    }

    @Deprecated
    public static String getQuestionsUrl() {
        // If the text service_n.do is not in the service URL, the URL is returned unchanged.
        return getServiceUrl().replace("service_n.do", "questions.do");
    }

    public static String getMoreUrl() {
        String url = getApiUrl() + "sdkmore/more.do?";
        url += buildCommonParams();
        return url;
    }

    public static String getActivityUrl() {
        String url = getApiUrl() + "sdkactivity/activity.do?";
        url += buildCommonParams();
        return url;
    }

    public static String getUserProtocolUrl() {
        // The protocol page sits under the CDN server at agree/<platformId>/user_protocol.html;
        // the privacy page below uses the same layout.
        String url = getCdnServer() + "agree/" + SdkConfig.getPlatformSdk().getConfig().getPlatformId() + "/user_protocol.html";
        DebugLogger.debug("用户协议:" + url);
        return url;
    }

    public static String getPrivacyProtocolUrl() {
        String url = getCdnServer() + "agree/" + SdkConfig.getPlatformSdk().getConfig().getPlatformId() + "/user_protection_protocol.html";
        DebugLogger.debug("隐私协议:" + url);
        return url;
    }

    public static String getAltRoot() {
        // Unlike getWebRoot and getServerRoot, returns null rather than "" when no alternate root
        // is configured.
        String root = null;
        if (gameSettings != null && !TextUtils.isEmpty(gameSettings.getAltRoot())) {
            root = gameSettings.getAltRoot();
            if (!root.endsWith("/")) {
                root = root + "/";
            }
        }
        return root;
    }

    public static GameSettings.ProtocolConfig getProtocolConfig() {
        if (gameSettings == null || gameSettings.getProtocolConfig() == null) {
            return null;
        }
        return gameSettings.getProtocolConfig();
    }

    public static String getServerClientId() {
        // Returns "" before settings load, so buildGoogleSignInOptions would then request an ID
        // token for an empty client id.
        return gameSettings != null ? gameSettings.getServerClientId() : "";
    }

    public static GoogleSignInOptions buildGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId()
                .requestIdToken(SdkConfig.getServerClientId())
                .requestEmail()
                .build();
    }

    /**
     * The cached text is returned when present; otherwise the list is fetched from the network.
     * map stores the raw text before parsing it, so a reply that parses to an empty list is still
     * cached. doOnNext fills an empty list in place with the defaults, so the parser must return a
     * list that can be modified. onErrorReturn turns any error into the defaults.
     */
    public static Task<List<String>> getServerList() {
        return Task.fromCallable(new Callable<Result<String>>() {
            @Override
            public Result<String> call() {
                return fetchServers();
            }

            public Result<String> fetchServers() {
                if (!TextUtils.isEmpty(cachedServerList)) {
                    return Task.just(cachedServerList);
                }
                return ApiClient.getInstance().fetchServerList();
            }
        }).map(new Function<String, List<String>>() {
            @Override
            public List<String> apply(String result) {
                cachedServerList = result;
                return ProtocolParser.parseServerList(result);
            }
        }).doOnNext(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> serverUrls) {
                if (serverUrls.size() <= 0) {
                    serverUrls.addAll(Defaults.SERVER_URLS);
                }
            }
        }).onErrorReturn(Defaults.SERVER_URLS);
    }

    /**
     * Parses the parameters out of fullUrl. It hashes the string that HttpHelper.joinParams builds
     * from them and the five named keys, plus the device sign key. The hash is stored as
     * orderExtends, and the encoded query is appended to ServerUrls.getPayBaseUrl().
     */
    public static String buildSignedUrl(String fullUrl) {
        Map params = UrlParams.parse(fullUrl);
        String signStr = HttpHelper.joinParams(params, "sdkVersion", "userId", "money", "roleId", "productId");

        DebugLogger.debug("H5 SIGN STR:" + signStr);
        String sign = HashUtil.hash(signStr + DeviceInfo.getSignKey());
        params.put("orderExtends", sign);
        return ServerUrls.getPayBaseUrl() + UrlParams.toEncodedQuery(params, "utf-8");
    }

    public static Integer getUserProtocolVersion() {
        return gameSettings != null ? gameSettings.getUserProtocolVersion() : null;
    }

    public static Integer getPrivacyVersion() {
        return gameSettings != null ? gameSettings.getPrivacyVersion() : null;
    }
}
