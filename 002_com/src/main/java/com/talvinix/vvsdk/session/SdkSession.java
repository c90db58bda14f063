package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.support.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What this install remembers of its players: the accounts that logged in here (newest last, in
 * the account file's JSON form, with the saved password and session), the read notices and
 * whether the player's real name was verified.
 */
public class SdkSession {
    private static final SdkSession INSTANCE = new SdkSession();
    private boolean initialized;

    public static SdkSession getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        initialized = true;
    }

    /** Binding is not suggested before the session is set up. */
    public boolean isRestricted() {
        return !initialized;
    }

    /** The account logged in here before and its password is saved (one read back from the shared file has none). */
    public boolean hasAccount(String account) {
        for (AccountInfo info : getRecentAccounts()) {
            if (TextUtils.equals(info.getAccount(), account) && !TextUtils.isEmpty(info.getPassword())) {
                return true;
            }
        }
        return false;
    }

    public void recordLogin() {
        PrefsStore.putString("KEY_LAST_LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
    }

    /** The account moves to the newest place of the lists, with its password and session. */
    public synchronized void saveAccount(AccountInfo info) {
        try {
            JSONArray saved = new JSONArray(PrefsStore.getString("KEY_HISTORY_ACCOUNT_LIST_JSON", "[]"));
            JSONArray accounts = new JSONArray();
            for (int i = 0; i < saved.length(); i++) {
                if (!saved.getJSONObject(i).optString("account").equals(info.getAccount())) {
                    accounts.put(saved.getJSONObject(i));
                }
            }
            accounts.put(new JSONObject().put("account", info.getAccount()).put("password", info.getPassword())
                    .put("password_is_md5", info.isPasswordSaved()).put("phoneAreaCode", info.getPhoneAreaCode())
                    .put("loginTypeByUser", info.getLoginTypeByUser()).put("avatar", info.getAvatar())
                    .put("token", info.getToken()));
            PrefsStore.putString("KEY_HISTORY_ACCOUNT_LIST_JSON", accounts.toString());
            PrefsStore.putString("KEY_LAST_ACCOUNT_JSON", accounts.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<AccountInfo> getRecentAccounts() {
        return read("KEY_LAST_ACCOUNT_JSON");
    }

    public List<AccountInfo> getHistoryAccounts() {
        return read("KEY_HISTORY_ACCOUNT_LIST_JSON");
    }

    /** Newest first. */
    private List<AccountInfo> read(String key) {
        List<AccountInfo> accounts = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(PrefsStore.getString(key, "[]"));
            for (int i = saved.length() - 1; i >= 0; i--) {
                JSONObject json = saved.getJSONObject(i);
                if (AccountManager.isInvalidRecord(json)) {
                    continue;
                }
                AccountInfo info = new AccountInfo();
                info.setAccount(json.optString("account"));
                info.setPassword(json.optString("password", null));
                info.setPasswordIsMd5(json.optBoolean("password_is_md5"));
                info.setPhoneAreaCode(json.optString("phoneAreaCode", null));
                info.setLoginTypeByUser(json.optInt("loginTypeByUser", 0));
                info.setAvatar(json.optString("avatar", null));
                info.setToken(json.optString("token", null));
                accounts.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    public boolean isRealNameVerified() {
        return "1".equals(PrefsStore.getString("KEY_REAL_NAME_" + AccountManager.getCurrentAccount().getUserId(), null));
    }

    public void markRealNameVerified() {
        PrefsStore.putString("KEY_REAL_NAME_" + AccountManager.getCurrentAccount().getUserId(), "1");
    }

    public void markRead(String noticeId) {
        PrefsStore.putString("KEY_NOTICE_READ_" + noticeId, "1");
    }
}
