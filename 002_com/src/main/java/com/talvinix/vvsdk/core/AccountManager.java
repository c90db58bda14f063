/*
 * Keeps the signed-in account in a static field, answers questions about it, and handles logout
 * and the device's list of recently used accounts. The query methods read through
 * getCurrentAccount, which supplies an empty AccountInfo when no one is signed in, so callers need
 * no null checks. logout sends a request only for a signed-in user; in doFinally it clears session
 * state and notifies the game, whatever the outcome. saveLoginRecord writes an encrypted JSON
 * array to a file on a new thread, oldest account first. getHistoryAccounts reads that file back
 * newest first, but only when SdkSession holds no account lists, and keeps at most 30 entries.
 */
package com.talvinix.vvsdk.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.session.SdkSession;
import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.http.ApiClient;
import com.talvinix.vvsdk.http.request.LoginRequest;
import com.talvinix.vvsdk.support.FileIo;
import com.talvinix.vvsdk.support.JsonCipher;
import com.talvinix.vvsdk.support.DebugLogger;
import com.talvinix.vvsdk.support.PrefsStore;
import com.talvinix.vvsdk.support.AppInfo;
import com.talvinix.vvsdk.ui.dialog.LoadingDialog;
import com.tormevex.sdk.reactive.core.Task;
import com.tormevex.sdk.reactive.core.Result;
import com.tormevex.sdk.reactive.core.functions.Action;
import com.tormevex.sdk.reactive.core.functions.Function;
import com.tormevex.sdk.reactive.core.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Null while no one is signed in; setCurrentAccount sets it and logout clears it.
     */
    private static AccountInfo currentAccount =  null;
    /**
     * Never returns null: when no account is set, each call builds a new empty AccountInfo, so
     * changes made to that placeholder are not kept.
     */
    public static AccountInfo getCurrentAccount() {
        return currentAccount == null ? new AccountInfo() : currentAccount;
    }

    public static void setCurrentAccount(AccountInfo accountInfo) {
        AccountManager.currentAccount = accountInfo;
    }

    /**
     * Reads the raw field rather than getCurrentAccount, so an empty placeholder never counts; a
     * non-empty user id is also required.
     */
    public static boolean hasLoggedInAccount() {
        return currentAccount != null && !TextUtils.isEmpty(currentAccount.getUserId());
    }

    /**
     * True for a non-guest who either did not sign in through qq or weibo, or did and has since
     * bound an account.
     */
    public static boolean isNormalAccount() {
        return (!isSocialLogin() || hasBoundAccount()) && !isGuest();
    }

    public static boolean hasMobile() {
        return !TextUtils.isEmpty(getCurrentAccount().getMobile());
    }

    public static boolean isGuest() {
        return getCurrentAccount().isGuest();
    }

    public static boolean isSocialLogin() {
        return "qq".equals(getCurrentAccount().getLoginType()) ||
                "weibo".equals(getCurrentAccount().getLoginType());
    }

    public static boolean hasBoundAccount() {
        return !TextUtils.isEmpty(getCurrentAccount().getBoundAccount());
    }

    public static boolean isNicknameEmpty() {
        return TextUtils.isEmpty(getCurrentAccount().getNickname());
    }

    /**
     * Prompts only when the account is unregistered, has nothing bound, did not use the
     * trusteeship login type and SdkSession is not restricted; any one of these suppresses the
     * prompt.
     */
    public static boolean shouldPromptBinding() {
        return !getCurrentAccount().isRegistered() && !hasBoundAccount() && !"trusteeship".equals(getCurrentAccount().getLoginType()) && !SdkSession.getInstance().isRestricted();
    }

    /**
     * Refused while auto-login is skipped or SdkConfig is suspended, and logout sets suspended.
     * Otherwise the newest history entry must exist and SdkSession must know its account name.
     */
    public static boolean canAutoLogin() {
        if (AutoLogin.isSkipped() || SdkConfig.isSuspended()) {
            return false;
        }

        AccountInfo accountInfo = getLastAccount();
        return accountInfo != null &&
                SdkSession.getInstance().hasAccount(accountInfo.getAccount());
    }

    public static boolean isFacebookLoggedIn() {
        if ("sq".equals("twsdk")) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            return accessToken != null && !accessToken.isExpired();
        }
        return false;
    }

    public static boolean isGoogleLoggedIn() {
        if ("sq".equals("twsdk")) {
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(AppContextHolder.getContext());
            return signInAccount != null &&
                    !TextUtils.isEmpty(signInAccount.getId()) &&
                    !TextUtils.isEmpty(signInAccount.getIdToken());
        }
        return false;
    }

    /**
     * playerId is used only for the final CallbackDispatcher.onLogout call.
     */
    public static void logout(final String playerId) {
        // The signed-in flag is captured when the chain is built; the loading dialog appears as
        // soon as the chain is subscribed.
        Task.just(hasLoggedInAccount())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable subscription) {
                        LoadingDialog.getInstance().show(AppContextHolder.getActivity());
                    }
                })
                .flatMap(new Function<Boolean, Result<String>>() {
                    @Override
                    public Result<String> apply(Boolean hasLogin) {
                        // With no user, Task.empty() completes without sending a request, yet
                        // doFinally still runs, so local state is cleared either way.
                        if (!hasLogin) {
                            return Task.empty();
                        } else {
                            // The online timer is stopped and cleared before the request, so no
                            // further time is counted for the user who is leaving.
                            OnlineTimer.stop();
                            OnlineTimer.clear();
                            LoginRequest req = new LoginRequest();
                            // The user id must be read here, because doFinally clears the current
                            // account afterwards.
                            req.setUserId(AccountManager.getCurrentAccount().getUserId());
                            return ApiClient.getInstance().send(req);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        OrderTracker.clear();
                        ActiveRole.set(null);
                        SdkConfig.setSuspended(true);
                        setCurrentAccount(null);
                        SdkConfig.setFullScreen(false);
                        FloatBall.reset();
                        LoadingDialog.getInstance().dismiss();
                        // The game is notified last, after all state is cleared and the dialog is
                        // dismissed.
                        CallbackDispatcher.onLogout(playerId);
                    }
                })
                .subscribe(new ErrorCallback());
    }

    /**
     * Only the mobile and Tw login types count; saveLoginRecord returns early for every other
     * type.
     */
    public static boolean isAccountLogin() {
        return "mobile".equals(getCurrentAccount().getLoginType())
                || "Tw".equals(getCurrentAccount().getLoginType());
    }

    public static void saveLoginRecord() {
        if (!isAccountLogin()) {
            return;
        }

        // recordLogin runs on the calling thread. File reading, encryption and writing run on a
        // new thread, and failures there are only printed.
        SdkSession.getInstance().recordLogin();
        new Thread() {
            @Override
            public void run() {
                try {
                    saveAccountHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * synchronized so two background saves cannot both read the old file and overwrite each
     * other's entry.
     */
    private static synchronized void saveAccountHistory() throws IOException {
        File infoFile = new File(AppInfo.getDataDir(), getAccountFileName());
        // A newly created file reads back as empty text, which the next step replaces with "[]".
        if (!infoFile.exists()) {
            infoFile.createNewFile();
        }

        String accountHistoryStr = "";
        try {
            accountHistoryStr = FileIo.read(infoFile.getAbsolutePath(), "utf-8").toString();
            // Non-empty file content is encrypted with JsonCipher and must be decrypted before it
            // is parsed.
            if (TextUtils.isEmpty(accountHistoryStr)) {
                accountHistoryStr = "[]";
            } else {
                JsonCipher jsonCipher = new JsonCipher();
                accountHistoryStr = jsonCipher.decrypt(accountHistoryStr);
            }
            //当前登录的玩家账号
            AccountInfo lastLoginInfo = getCurrentAccount();
            //玩家本地历史账号信息
            JSONArray playerHistoryArray = new JSONArray(accountHistoryStr);
            //存储除当前账号外的有效历史账号
            LinkedList<JSONObject> linkedList = new LinkedList<JSONObject>();
            // Keeps each valid record except an earlier one for the current account, so each
            // account appears once. Example: a file holding [A, B, C] with current account B keeps
            // [A, C], then appends B to give [A, C, B].
            for (int i = 0; i < playerHistoryArray.length(); i++) {
                JSONObject info = playerHistoryArray.getJSONObject(i);
                // getString cannot fail for a missing account here, because isInvalidRecord
                // rejects records with an empty account first and && stops evaluation there.
                if (!isInvalidRecord(info) && !info.getString("account").equals(lastLoginInfo.getAccount())) {
                    linkedList.addLast(info);
                }
            }

            // The new record stores only account, avatar, login type and, in overseas builds, a
            // non-empty phone area code; the password fields read by getHistoryAccounts are not
            // written here.
            JSONObject lastInfo = new JSONObject();
            lastInfo.put("account", lastLoginInfo.getAccount());
            lastInfo.put("avatar", lastLoginInfo.getAvatar());
            if (PlatformFlags.isOverseas()) {
                if (!TextUtils.isEmpty(lastLoginInfo.getPhoneAreaCode())) {
                    lastInfo.put("phoneAreaCode", lastLoginInfo.getPhoneAreaCode());
                }
            }
            lastInfo.put("loginTypeByUser", lastLoginInfo.getLoginTypeByUser());
            // The newest record goes last, so the file runs from oldest to newest;
            // getHistoryAccounts reads it in reverse.
            linkedList.addLast(lastInfo);

            JSONArray toWriteArray = new JSONArray();
            for (int i = 0; i < linkedList.size(); i++) {
                toWriteArray.put(i, linkedList.get(i));
            }
            accountHistoryStr = toWriteArray.toString();
            JsonCipher jsonCipher = new JsonCipher();
            accountHistoryStr = jsonCipher.encrypt(accountHistoryStr);

            FileIo.write(infoFile.getAbsolutePath(), accountHistoryStr);
        } catch (JSONException e) {
            e.printStackTrace();
            FileIo.delete(infoFile.getAbsolutePath());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            FileIo.delete(infoFile.getAbsolutePath());
        }
    }

    /**
     * 本地账号记录是否无效（账号为空，或海外包下登录类型不可用）
     */
    public static boolean isInvalidRecord(JSONObject info) {
        // A record with an empty or missing account is invalid in every build. In overseas builds
        // it is also invalid when loginTypeByUser is missing (-1), is 0, or is 2 without a
        // phoneAreaCode. Because && binds tighter than ||, the area-code check applies only to 2.
        if (!TextUtils.isEmpty(info.optString("account"))) {
            if (PlatformFlags.isOverseas()) {
                int loginTypeByUser = info.optInt("loginTypeByUser", -1);
                if (loginTypeByUser == -1 || loginTypeByUser == 0
                        || loginTypeByUser == 2 && TextUtils.isEmpty(info.optString("phoneAreaCode"))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the account through SdkSession only; the local history file is not changed.
     */
    public static void recordAccount(AccountInfo info) {
        SdkSession.getInstance().saveAccount(info);
    }

    /**
     * Index 0 is the newest account, because getHistoryAccounts builds its list newest first.
     */
    public static AccountInfo getLastAccount() {
        List<AccountInfo> historyAccounts = getHistoryAccounts();
        DebugLogger.debug("最近登录列表: " + (historyAccounts == null ? null : historyAccounts.toString()));
        if (historyAccounts != null && historyAccounts.size() > 0) {
            return historyAccounts.get(0);
        }
        return null;
    }

    public static List<AccountInfo> getHistoryAccounts() {
        // SdkSession's recent list is tried first, then its history list; the file is read only
        // when both are null or empty.
        List<AccountInfo> accounts = SdkSession.getInstance().getRecentAccounts();
        if (accounts == null || accounts.size() <= 0) {
            List<AccountInfo> sessionAccounts = SdkSession.getInstance().getHistoryAccounts();
            if (sessionAccounts == null || sessionAccounts.size() <= 0) {
                boolean readFailed = false;
                String accountStr = "[]";
                try {
                    File accountFile = new File(AppInfo.getDataDir(), getAccountFileName());
                    // With no file, returns the recent list exactly as fetched, which may be null.
                    if (!accountFile.exists()) {
                        return accounts;
                    }

                    accountStr = FileIo.read(accountFile.getAbsolutePath(), "utf-8").toString();
                    JsonCipher jsonCipher = new JsonCipher();
                    accountStr = jsonCipher.decrypt(accountStr);
                    accounts = new ArrayList<>();
                    JSONArray scripts = new JSONArray(accountStr);
                    // Walks backwards because the file stores the oldest account first. It stops
                    // after 30 valid records: a file with 40 valid records yields its last 30,
                    // newest at index 0.
                    for (int i = scripts.length() - 1; i >= 0; i--) {
                        JSONObject info = scripts.getJSONObject(i);
                        if (!isInvalidRecord(info)) {
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.setAccount(info.optString("account"));
                            accountInfo.setPasswordIsMd5(info.optBoolean("password_is_md5"));
                            accountInfo.setPassword(info.optString("password"));
                            accountInfo.setPhoneAreaCode(info.optString("phoneAreaCode"));
                            // A missing loginTypeByUser becomes 0 here, whereas isInvalidRecord
                            // treats it as -1; in overseas builds such records have already been
                            // filtered out.
                            accountInfo.setLoginTypeByUser(Integer.valueOf(info.optInt("loginTypeByUser", 0)));
                            accounts.add(accountInfo);

                            if (accounts.size() >= 30) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    readFailed = true;
                }

                // After a successful read, the decrypted JSON text is cached in prefs under both
                // keys; after a failure the prefs are left unchanged.
                if (!readFailed) {
                    PrefsStore.putString("KEY_LAST_ACCOUNT_JSON", accountStr);
                    PrefsStore.putString("KEY_HISTORY_ACCOUNT_LIST_JSON", accountStr);
                }
            }
        }
        return accounts;
    }

    @NonNull
    public static String getAccountFileName() {
        // Build flags are checked box76 first, then overseas, otherwise the default name. Saving
        // and loading both call this method, so they always use the same file.
        String accountFilename = "common.info.vv";
        if (PlatformFlags.isBox76()) {
            accountFilename = "common.info.sq.box76";
        } else if (PlatformFlags.isOverseas()) {
            accountFilename = "common.info.vv.tw";
        }
        return accountFilename;
    }

    /**
     * 玩家是否需要获取实名信息
     */
    public static boolean needRealNameVerify() {

        // Overseas builds never need verification. Otherwise it is needed only when anti-addiction
        // is on: adultType 1 or 2 always needs it, adultType 0 needs it when the float is visible
        // or SdkSession reports no real-name verification, and any other value never does.
        boolean needVerify = false;
        if (PlatformFlags.isOverseas()) {
            return needVerify;
        }

        if (isAntiAddictionOn()) {
            boolean needVerify1 = AccountManager.getCurrentAccount().getAdultType() == 1 || AccountManager.getCurrentAccount().getAdultType() == 2;
            if (needVerify1) {
                needVerify = true;
            } else if (AccountManager.getCurrentAccount().getAdultType() == 0) {

                if (SdkConfig.isFloatVisible() || !SdkSession.getInstance().isRealNameVerified()) {
                    needVerify = true;
                }

            }


        }


        return needVerify;
    }

    public static boolean isAntiAddictionOn() {
        // Requires the switch to be 1 and a login type other than trusteeship.
        return AccountManager.getCurrentAccount().getAntiAddictionSwitch() == 1
                && !"trusteeship".equals(AccountManager.getCurrentAccount().getLoginType());
    }


    /**
     * 是否是未成年用户
     */
    public static boolean isMinor() {
        // Only adultType 1 counts; every other value, including the placeholder account's, gives
        // false.
        int adultType= AccountManager.getCurrentAccount().getAdultType();

        boolean isMinor=adultType==1;
        return isMinor;
    }








}
