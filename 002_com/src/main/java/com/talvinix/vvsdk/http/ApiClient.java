/*
 * Builds each platform call as a parameter map and sends it through HttpHelper to the current host
 * list. Most calls then turn the body into a JSONObject and then into a model. The init call adds
 * to HostManager's host list, which every later call reads, so init has to come first for its
 * hosts to be used. Calls that act for a player add the current account's user id and token, so
 * they need a logged-in account. An accepted order also becomes OrderTracker's current order.
 */
package com.talvinix.vvsdk.http;

import android.os.Build;

import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.core.ActiveRole;
import com.talvinix.vvsdk.core.OrderTracker;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.http.config.GameSettings;
import com.talvinix.vvsdk.http.model.Notice;
import com.talvinix.vvsdk.http.request.InitRequest;
import com.talvinix.vvsdk.http.request.LoginRequest;
import com.talvinix.vvsdk.http.request.ParamLogin;
import com.talvinix.vvsdk.http.response.PayOrderResult;
import com.talvinix.vvsdk.open.UserExtraData;
import com.tormevex.sdk.reactive.core.Task;
import com.tormevex.sdk.reactive.core.functions.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's API: each call is a signed form POST through {@link HttpHelper} to the hosts in
 * use (the init answer's, else the platform's server for the environment) and answers its JSON.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the list under the HostManager lock, so a request gets a snapshot that a running init
     * cannot change; with no hosts yet it falls back to the single serverUrl.
     */
    private static List<String> hosts() {
        synchronized (HostManager.class) {
            return HostManager.hosts.isEmpty() ? Collections.singletonList(HostManager.serverUrl) : new ArrayList<>(HostManager.hosts);
        }
    }

    /**
     * Shared parse step: a body that is not a JSON object makes the constructor throw, and the
     * task then ends with that error instead of a result.
     */
    private Task<JSONObject> post(String url, Map<String, String> params) {
        return HttpHelper.postObservable(url, hosts(), params).map(new Function<String, JSONObject>() {
            @Override
            public JSONObject apply(String body) throws Exception {
                return new JSONObject(body);
            }
        });
    }

    /**
     * String.valueOf turns a missing id or token into the text "null" instead of failing.
     */
    private Map<String, String> session() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(AccountManager.getCurrentAccount().getUserId()));
        params.put("token", String.valueOf(AccountManager.getCurrentAccount().getToken()));
        return params;
    }

    /** The game's settings; the hosts it names serve every later call. */
    public Task<GameSettings> init(InitRequest request) {
        return post("sdk/init.do", request.toParams()).map(new Function<JSONObject, GameSettings>() {
            @Override
            public GameSettings apply(JSONObject result) {
                // An answer without a data object makes the next line throw, which ends the task
                // with an error.
                JSONObject data = result.optJSONObject("data");
                JSONArray hosts = data.optJSONArray("hosts");
                synchronized (HostManager.class) {
                    // Adds each host once and keeps the order received; hosts from earlier inits
                    // stay, so a second init can only add to the list.
                    for (int i = 0; hosts != null && i < hosts.length(); i++) {
                        if (!HostManager.hosts.contains(hosts.optString(i))) {
                            HostManager.hosts.add(hosts.optString(i));
                        }
                    }
                }
                return new GameSettings(data);
            }
        });
    }

    /** Logs in with a password or a saved session ("register": creates the account first). */
    public Task<AccountInfo> login(final ParamLogin paramLogin, boolean register) {
        Map<String, String> params = new HashMap<>();
        params.put("account", String.valueOf(paramLogin.getAccount()));
        // An absent password, token or area is sent as an empty string, while account and
        // loginType go through String.valueOf and become "null" when absent.
        params.put("password", paramLogin.getPassword() == null ? "" : paramLogin.getPassword());
        params.put("passwordIsMd5", String.valueOf(paramLogin.isPasswordSaved()));
        params.put("token", paramLogin.getToken() == null ? "" : paramLogin.getToken());
        params.put("area", paramLogin.getArea() == null ? "" : paramLogin.getArea());
        params.put("loginType", String.valueOf(paramLogin.getLoginType()));
        return post(register ? "sdk/register.do" : "sdk/login.do", params).map(new Function<JSONObject, AccountInfo>() {
            @Override
            public AccountInfo apply(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                AccountInfo info = new AccountInfo();
                info.setAccount(data.optString("account"));
                info.setUserId(data.optString("userId"));
                info.setToken(data.optString("token"));
                // Keeps the server's hash, not the typed password, and the next line marks it as
                // such.
                info.setPassword(data.optString("passwordMd5"));
                info.setPasswordIsMd5(true);
                // The area, login type and user-chosen type come from the request, not the answer:
                // a request with an area code counts as a phone login (2), and one without as a
                // platform account (1).
                info.setPhoneAreaCode(paramLogin.getArea());
                info.setLoginType(paramLogin.getLoginType());
                info.setLoginTypeByUser(paramLogin.getArea() != null ? 2 : 1);
                info.setNickname(data.optString("nickname"));
                // Uses null as the fallback, so a missing avatar stays null, not an empty string
                // like the other fields.
                info.setAvatar(data.optString("avatar", null));
                info.setProtocolAgreed(data.optBoolean("protocolAgreed"));
                return info;
            }
        });
    }

    /** The platform's answer to an order of this price; an accepted order becomes the current one. */
    public Task<PayOrderResult> createOrder(int price) {
        Map<String, String> params = session();
        params.put("money", String.valueOf(price));
        return post("sdk/createOrder.do", params).map(new Function<JSONObject, PayOrderResult>() {
            @Override
            public PayOrderResult apply(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                PayOrderResult order = new PayOrderResult(data.optInt("status"), data.optString("orderId"), data.optString("desc"));
                // Only status 1 sets the current order; any other status leaves the previous one
                // in OrderTracker.
                if (order.getStatus() == 1) {
                    OrderTracker.set(order.getOrderId());
                }
                return order;
            }
        });
    }

    /** Whether the platform reports the order paid. */
    public Task<Boolean> queryOrder(String orderId) {
        Map<String, String> params = session();
        params.put("orderId", orderId);
        // A missing orderState reads as 0, so the order counts as unpaid.
        return post("pay/QueryOrderState.do", params).map(new Function<JSONObject, Boolean>() {
            @Override
            public Boolean apply(JSONObject result) {
                // 2 and 3 are both paid, as 001's QueryOrderTask reads the same call.
                int state = result.optInt("orderState");
                return state == 2 || state == 3;
            }
        });
    }

    /** Reports a role that SdkEntry's checks took; one entered or levelled up becomes the active role. */
    public Task<String> reportRole(UserExtraData data) {
        // The active role is set when this task is built, before the request runs, so it changes
        // even if the report then fails.
        if (data.getDataType() == 2 || data.getDataType() == 3) {
            ActiveRole.set(data);
        }
        Map<String, String> params = session();
        // Every value goes through String.valueOf, so a missing server or role name is sent as the
        // text "null".
        params.put("dataType", String.valueOf(data.getDataType()));
        params.put("serverId", String.valueOf(data.getServerID()));
        params.put("serverName", String.valueOf(data.getServerName()));
        params.put("roleId", String.valueOf(data.getRoleID()));
        params.put("roleName", String.valueOf(data.getRoleName()));
        params.put("roleLevel", String.valueOf(data.getRoleLevel()));
        params.put("money", String.valueOf(data.getMoneyNum()));
        // Unlike the calls above, this returns the raw body without JSON parsing.
        return HttpHelper.postObservable("sdk/role.do", hosts(), params);
    }

    /** Ends the account's session on the platform. */
    public Task<String> logout(LoginRequest request) {
        return send(request);
    }

    /**
     * Posts whatever request it is given to the logout path. The session fields go in first, so a
     * request value with the same key replaces them.
     */
    public Task<String> send(LoginRequest request) {
        Map<String, String> params = session();
        params.putAll(request.toParams());
        return HttpHelper.postObservable("sdk/logout.do", hosts(), params);
    }

    /** The phone area codes the platform serves. */
    public Task<String> fetchServerList() {
        // Sends no parameters and no session, so it needs no logged-in account.
        return HttpHelper.postObservable("sdk/areaCodes.do", hosts(), new HashMap<String, String>());
    }

    /** Records that the player agreed to the user protocol. */
    public Task<String> submitAgreement() {
        return HttpHelper.postObservable("sdk/agreement.do", hosts(), session());
    }

    public Task<Notice> fetchNotices() {
        return post("sdk/notices.do", new HashMap<String, String>()).map(new Function<JSONObject, Notice>() {
            @Override
            public Notice apply(JSONObject result) {
                // A missing data array gives an empty list; an entry that is not an object makes
                // optJSONObject return null, and the next line then throws.
                JSONArray data = result.optJSONArray("data");
                List<Notice.Item> items = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    items.add(new Notice.Item(item.optString("noticeId"), item.optString("title"), item.optString("info")));
                }
                return new Notice(items);
            }
        });
    }

    /** Tells the platform's statistics that a step ("2-3") happened; nothing waits for it. */
    public void track(String code) {
        // Sends only the step code and the device model, with no session, so it can run before
        // login.
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("device", Build.MODEL);
        // Subscribes at once and hands any failure to ErrorCallback, so a failed report reaches no
        // caller.
        HttpHelper.postObservable("sdk/track.do", hosts(), params, false).subscribe(new ErrorCallback());
    }
}
