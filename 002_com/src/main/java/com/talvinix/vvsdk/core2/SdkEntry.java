/*
 * Starts the SDK, logs players in, takes payments, reports in-game roles, logs out and handles
 * game exit, mostly as reactive chains that hop to the main thread before touching UI. State is
 * shared through static holders (AppContextHolder, SdkConfig, DeviceInfo, AccountManager,
 * RoleOwnership), so every public call first records the calling activity as the current context.
 * Initialization resolves the server environment, app credentials and channel ids, then sends an
 * init request whose response rewrites URLs, ids and platform settings. Login refuses to run until
 * SdkConfig reports the game launched, and pay and role reporting act only for a logged-in
 * account.
 */
package com.talvinix.vvsdk.core2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvinix.vvsdk.core.AnalyticsManager;
import com.talvinix.vvsdk.core.CrashReporter;
import com.talvinix.vvsdk.core.LoginHelper;
import com.talvinix.vvsdk.core.RegionHelper;
import com.talvinix.vvsdk.core.RefreshManager;
import com.talvinix.vvsdk.core.ResultNotifier;
import com.talvinix.vvsdk.core.SdkConfig;
import com.talvinix.vvsdk.core.SdkStarter;
import com.talvinix.vvsdk.core.ServerUrls;
import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.core.role.RoleCache;
import com.talvinix.vvsdk.core.role.RoleOwnership;
import com.talvinix.vvsdk.http.HostManager;
import com.talvinix.vvsdk.http.ApiClient;
import com.talvinix.vvsdk.http.DeviceInfo;
import com.talvinix.vvsdk.http.request.ParamLogin;
import com.talvinix.vvsdk.http.request.LoginRequest;
import com.talvinix.vvsdk.http.request.InitRequest;
import com.talvinix.vvsdk.http.request.PayRequest;
import com.talvinix.vvsdk.http.config.GameSettings;
import com.talvinix.vvsdk.http.response.PayOrderResult;
import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.presenter.login.LoginPresenter;
import com.talvinix.vvsdk.settings.SdkSettings;
import com.talvinix.vvsdk.support.AppInfo;
import com.talvinix.vvsdk.support.AppLogger;
import com.talvinix.vvsdk.support.ChannelReader;
import com.talvinix.vvsdk.support.CrashHandler;
import com.talvinix.vvsdk.support.DebugLogger;
import com.talvinix.vvsdk.support.EmulatorDetector;
import com.talvinix.vvsdk.support.MarketInfo;
import com.talvinix.vvsdk.support.PermissionHelper;
import com.talvinix.vvsdk.support.PrefsStore;
import com.talvinix.vvsdk.support.ResourceUtils;
import com.talvinix.vvsdk.support.SdkStatus;
import com.talvinix.vvsdk.support.StringUtils;
import com.talvinix.vvsdk.support.ToastUtil;
import com.talvinix.vvsdk.open.GameParamInfo;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.open.VVOrientation;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyPopupH5;
import com.talvinix.vvsdk.ui.dialog.BaseDialog;
import com.talvinix.vvsdk.ui.dialog.ConfirmDialog;
import com.talvinix.vvsdk.ui.dialog.PayErrorDialog;
import com.talvinix.vvsdk.ui.dialog.tip.ExitDialogBuilder;
import com.talvinix.vvsdk.ui.dialog.tip.ExitDialogListener;
import com.tormevex.sdk.account.AccountInfo;
import com.tormevex.sdk.platform.PlatformSdk;
import com.tormevex.sdk.rx.android.schedulers.MainThreadScheduler;
import com.tormevex.sdk.reactive.core.Emitter;
import com.tormevex.sdk.reactive.core.Result;
import com.tormevex.sdk.reactive.core.SingleResult;
import com.tormevex.sdk.reactive.core.SingleTask;
import com.tormevex.sdk.reactive.core.SingleTaskEmitter;
import com.tormevex.sdk.reactive.core.SingleTaskSource;
import com.tormevex.sdk.reactive.core.Task;
import com.tormevex.sdk.reactive.core.TaskSource;
import com.tormevex.sdk.reactive.core.functions.Action;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.reactive.core.functions.Function;
import com.tormevex.sdk.reactive.core.functions.Predicate;
import com.tormevex.sdk.reactive.core.plugins.TaskPlugins;

import java.util.Map;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * Holds only a PermissionHelper and the last init parameters itself; everything else it reads or
 * writes goes through static classes, so separate instances would share that state.
 */
public class SdkEntry implements SdkApi, PermissionHelper.PermissionCallback {

    /**
     * The helper receives this object as its PermissionCallback, so permission outcomes come back
     * into this class.
     */
    private PermissionHelper permissionHelper = new PermissionHelper(this);
    /**
     * Set by init and reused as-is by reinit and reload; it stays null if neither has been
     * preceded by init.
     */
    private SDKParams sdkParams;
    
    /**
     * 初始化SDK
     */
    @Override
    public synchronized void init(final Activity activity, SDKParams sdkParams) {
        // The activity is stored as both app context and current context first, so the crash
        // handler and every later AppContextHolder lookup in this class have something to read.
        AppContextHolder.setAppContext(activity);
        AppContextHolder.setContext(activity);

        // 记录崩溃日志
        CrashHandler.getInstance().init(activity);

        // Stored before the permission check so that reinit and reload can later rebuild with the
        // same parameters.
        this.sdkParams = sdkParams;
        try {
            // initSdk is called here only when the permission check throws; on the normal path
            // this method does not call it, and reinit and reload are the other routes into
            // initSdk.
            checkPermissions(activity);
        } catch (Exception e) {
            e.printStackTrace();
            initSdk(AppContextHolder.getActivity(), this.sdkParams);
        }
    }

    /**
     * 拉起登录窗口
     */
    @Override
    public synchronized void login(final Activity activity, SDKParams sdkParams) {
        AppContextHolder.setContext(activity);

        // A login already in progress makes a second call return at once without any callback.
        if (SdkStatus.isProcessing()) {
            return;
        }

        // Before SdkConfig reports the game launched, login is refused with a toast in traditional
        // or simplified Chinese depending on region; nothing is queued for a retry.
        if (!SdkConfig.isGameLaunched()) {
            if (RegionHelper.isTw()) {
                ToastUtil.showToastLong("SDK還未初始化完成,請稍後再嘗試登入!!!");
            } else {
                ToastUtil.showToastLong("SDK还未初始化完成,请稍后再尝试登录!!!");
            }
            return;
        }

        // The dummy value only starts the chain so that the agreement step runs first; both
        // branches of that step produce true.
        Task.just(1)
                .flatMap(new Function<Integer, Result<Boolean>>() {
                    @Override
                    public Result<Boolean> apply(Integer ignore) {
                        // No new agreement version to accept, so login continues straight away.
                        if (!SdkConfig.needsAgreementUpdate()) {
                            return Task.just(true);
                        }
                        // 等协议弹窗关闭后再继续登录
                        return Task.create(new TaskSource<Boolean>() {
                            @Override
                            public void subscribe(@NonNull final Emitter<Boolean> e) {
                                // The listener is registered before the popup is started so its
                                // destruction cannot be missed; the emitter is completed only from
                                // onActivityDestroyed.
                                AppContextHolder.getApplication()
                                        .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                                            @Override
                                            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                                            }

                                            @Override
                                            public void onActivityStarted(Activity activity) {

                                            }

                                            @Override
                                            public void onActivityResumed(Activity activity) {

                                            }

                                            @Override
                                            public void onActivityPaused(Activity activity) {

                                            }

                                            @Override
                                            public void onActivityStopped(Activity activity) {

                                            }

                                            @Override
                                            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                                            }

                                            @Override
                                            public void onActivityDestroyed(Activity activity) {
                                                // Destruction of any AtyPopupH5 counts as the
                                                // agreement being closed; the listener then
                                                // unregisters itself so later popups do not emit
                                                // again, and stores the current protocol and privacy
                                                // versions as strings.
                                                if (activity instanceof AtyPopupH5) {
                                                    e.onNext(true);
                                                    AppContextHolder.getApplication()
                                                            .unregisterActivityLifecycleCallbacks(this);
                                                    PrefsStore.putString(
                                                            "USER_PROTOCOL_VERSION",
                                                            String.valueOf(SdkConfig.getUserProtocolVersion()));
                                                    PrefsStore.putString(
                                                            "USER_PRIVACY_VERSION",
                                                            String.valueOf(SdkConfig.getPrivacyVersion()));
                                                }
                                            }
                                        });
                                // Opens the agreement page that ServerUrls builds inside the popup
                                // activity, using the current activity as the host.
                                AtyPopupH5.start(AppContextHolder.getActivity(), 0, ServerUrls.buildRegistraUrl());
                            }
                        }).observeOn(MainThreadScheduler.mainScheduler());
                    }
                }).observeOn(MainThreadScheduler.mainScheduler())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean agree) {
                        if (agree) {
                            // An account that is already logged in gets the success callback
                            // immediately and no login screen.
                            if (AccountManager.hasLoggedInAccount()) {
                                AppLogger.logInfo("已是登录状态,不再调出登录界面,直接回调登录成功!");
                                ResultNotifier.notifyLoginSuccess();
                                return;
                            }

                            // Order of preference: a pending pull login, then a silent login with
                            // the last saved account, and only then the login/register screen.
                            if (LoginHelper.isPullLoginPending()) {
                                AppLogger.logDebug("LOGIN doPullLogin");
                                LoginHelper.doPullLogin();
                            } else if (AccountManager.canAutoLogin()) {
                                // The suspended flag is raised before the silent login starts, and
                                // the credentials come from the last account AccountManager
                                // remembers.
                                SdkConfig.setSuspended(true);
                                com.talvinix.vvsdk.entity.AccountInfo accountInfo = AccountManager.getLastAccount();
                                ParamLogin paramLogin = new ParamLogin();
                                paramLogin.setUsername(accountInfo.getAccount());
                                paramLogin.setPassword(accountInfo.getPassword());
                                paramLogin.setPasswordSaved(accountInfo.isPasswordSaved());
                                paramLogin.setToken(accountInfo.getToken());
                                paramLogin.setUserType(accountInfo.getLoginTypeByUser());
                                // Traditional-Chinese region logins are sent as "Tw"; all others
                                // as "mobile".
                                paramLogin.setLoginType(RegionHelper.isTw() ? "Tw" : "mobile");
                                // The presenter is built with null as its only argument and drives
                                // the login request without this method opening any screen.
                                LoginPresenter loginPresenter = new LoginPresenter(null);
                                loginPresenter.login(paramLogin);
                            } else {
                                AtyLoginRegister.start(activity);
                            }
                        }

                    }
                })
                .subscribe(new ErrorCallback());
        // Called right after subscribing, for every call that passed the two guards above,
        // including the already-logged-in shortcut.
        SdkCallbacks.getInstance().onLoginStarted();
    }

    /**
     * 拉起支付窗口
     */
    @Override
    public void pay(final Activity activity, SDKParams sdkParams) {
        AppContextHolder.setContext(activity);
        // The pay info is read under "PAY_INFO" with null as default and is handed to
        // StringUtils.checkPayInfo unchanged.
        PayInfo payInfo = sdkParams.get("PAY_INFO", null);

        // The check result is passed to the game's onPayStarted callback first, whatever its
        // value, before any login test.
        Task.just(StringUtils.checkPayInfo(payInfo))
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean skipCheck) {
                        SdkCallbacks.getInstance().onPayStarted(skipCheck);
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean skipCheck) {
                        // The please-login toast appears whenever no account is logged in, even
                        // when the check result was false.
                        boolean hasLoggedIn = AccountManager.hasLoggedInAccount();
                        if (!hasLoggedIn) {
                            ToastUtil.showToastLong(ResourceUtils.getString("ml_please_login"));
                        }

                        // Only a true check result together with a logged-in account lets the
                        // chain continue; otherwise it ends quietly, with no order and no
                        // pay-failed callback.
                        return skipCheck && hasLoggedIn;
                    }
                })
                .flatMap(new Function<Boolean, Result<PayOrderResult>>() {
                    @Override
                    public Result<PayOrderResult> apply(Boolean t) {
                        // Only the price goes into createOrder; the other PayInfo fields are used
                        // after the order comes back.
                        return ApiClient.getInstance().createOrder(payInfo.getPrice());
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Reports pay failure with code 0 for errors raised above this point, such
                        // as a failed createOrder; it sits before the main-thread switch, so
                        // errors thrown in the handler below are not covered by it.
                        ResultNotifier.notifyPayFailed(0);
                    }
                })
                .observeOn(MainThreadScheduler.mainScheduler())
                .doOnNext(new Consumer<PayOrderResult>() {
                    @Override
                    public void accept(PayOrderResult result) {
                        // Status 1 opens the H5 payment page; any other status shows
                        // PayErrorDialog built from the whole result.
                        if (result.getStatus() == 1) {
                            Map<String, UserExtraData> roleMap = AccountManager.getCurrentAccount().getRoleMap();
                            //没有roleName时从已上报的角色数据中补上
                            if (TextUtils.isEmpty(payInfo.getRoleName()) &&
                                    !TextUtils.isEmpty(payInfo.getRoleId())) {
                                // Uses the same serverId_roleId key as submitRoleData, for example
                                // server "101" and role "9" give "101_9".
                                String key = payInfo.getServerId() + "_" + payInfo.getRoleId();
                                if (roleMap.containsKey(key)) {
                                    // The role name is filled from reported role data only when
                                    // the game left it empty but gave a role id and that key is
                                    // present.
                                    payInfo.setRoleName(roleMap.get(key).getRoleName());
                                }
                            }
                            PayRequest payRequest = new PayRequest();
                            payRequest.setPayInfo(payInfo);
                            // The request carries type 1 and the platform coin name as currency,
                            // and its query string is appended to the API host to form the page
                            // URL.
                            payRequest.setType(1);
                            payRequest.setCurrency(SdkConfig.getPlatformCoinName());
                            String requestUrl = ServerUrls.getApiHost() + payRequest.buildQuery();
                            AtyMLH5.start(activity, 7, requestUrl);
                        } else {
                            PayErrorDialog errorDialog = new PayErrorDialog(result);
                            errorDialog.display();
                        }
                    }
                })
                .subscribe(new ErrorCallback());
    }

    /**
     * 上报游戏内角色信息
     */
    @Override
    public synchronized void submitRoleData(final Activity activity, @NonNull final SDKParams sdkParams) {
        // Nothing happens unless an account is logged in: no toast, no report. Each call starts a
        // new thread, and synchronized covers only starting it, not the work done on that thread.
        AppContextHolder.setContext(activity);
        if (AccountManager.hasLoggedInAccount()) {
            new Thread() {
                @Override
                public void run() {
                    final UserExtraData userExtraData = sdkParams.get("EXTRA_INFO", null);

                    // A missing role object is logged and sent to CrashReporter with level 2, then
                    // the call ends.
                    if (userExtraData == null) {
                        AppLogger.logInfo("提交角色数据: null");
                        CrashReporter.report(2, "提交角色数据: null");
                        return;
                    }

                    AppLogger.logInfo("提交角色数据: " + userExtraData.toString());

                    // Data type 6 is dropped right after logging, before any validation or
                    // ownership check.
                    if (userExtraData.getDataType() == 6) {
                        return;
                    }

                    // Types 1, 2 and 3 turn on full screen even if a later check rejects the data.
                    if (userExtraData.getDataType() == 2
                            || userExtraData.getDataType() == 1
                            || userExtraData.getDataType() == 3) {
                        SdkConfig.setFullScreen(true);
                    }

                    // Fields are checked in a fixed order (role id, data type, role name, server
                    // name); the first failure shows a toast and stops, and only the server-name
                    // failure skips the crash report.
                    if (StringUtils.isEmpty(userExtraData.getRoleID())) {
                        ToastUtil.showToast("submitRoleData: roleId不能为空!");
                        CrashReporter.report(2, "submitRoleData: roleId不能为空!" + userExtraData.toString());
                        return;
                    }

                    if (userExtraData.getDataType() == null) {
                        ToastUtil.showToast("submitRoleData: dataType没有设置!");
                        CrashReporter.report(2, "submitRoleData: dataType没有设置!" + userExtraData.toString());
                        return;
                    }

                    if (StringUtils.isEmpty(userExtraData.getRoleName())) {
                        ToastUtil.showToast("submitRoleData: roleName不能为空!");
                        CrashReporter.report(2, "submitRoleData: roleName不能为空!" + userExtraData.toString());
                        return;
                    }

                    if (StringUtils.isEmpty(userExtraData.getServerName())) {
                        ToastUtil.showToast("submitRoleData: serverName不能为空!");
                        return;
                    }

                    // Type 2 additionally records in LoginHelper that a role was uploaded.
                    if (userExtraData.getDataType() == 2) {
                        LoginHelper.markRoleUpload();
                    }

                    // Ownership key, for example server "101" and role "9" give "101_9".
                    String userRole = userExtraData.getServerID() + "_" + userExtraData.getRoleID();

                    // The first account to submit a key claims that role; the same account passes
                    // again, while any other account's data for it is logged as an error and not
                    // reported.
                    if (RoleOwnership.owners.containsKey(userRole)) {
                        if (!RoleOwnership.owners.get(userRole).equals(AccountManager.getCurrentAccount().getAccountKey())) {
                            AppLogger.logError("角色" + userRole + "归属于账号" + RoleOwnership.owners.get(userRole)
                                    + ";当前账号:" + AccountManager.getCurrentAccount().getAccountKey()
                                    + ";映射关系不成立,该角色数据不上报");
                            return;
                        }
                    } else {
                        RoleOwnership.owners.put(userRole, AccountManager.getCurrentAccount().getAccountKey());
                    }

                    //向服务器上报角色信息
                    ApiClient.getInstance()
                            .reportRole(userExtraData)
                            .subscribe(new ErrorCallback());

                    // The local account is updated right after the report is started, without
                    // waiting for the server's answer.
                    AccountManager.getCurrentAccount().setServerName(userExtraData.getServerName());
                    AccountManager.getCurrentAccount().setRoleData(userExtraData);

                    // Type 4 clears the stored extra data; every other type that gets this far
                    // replaces it with the new object.
                    if (userExtraData.getDataType() == 4) {
                        AccountManager.getCurrentAccount().setExtraData(null);
                    } else {
                        AccountManager.getCurrentAccount().setExtraData(userExtraData);
                    }

                    // The login record is saved before the game's onRoleSubmitted callback fires.
                    AccountManager.saveLoginRecord();
                    SdkCallbacks.getInstance().onRoleSubmitted(userExtraData);
                }
            }.start();
        }

    }

    /**
     * 注销登录
     */
    @Override
    public void logout(final Activity activity, SDKParams sdkParams) {
        AppContextHolder.setContext(activity);

        // With no logged-in account only a toast is shown; otherwise AccountManager.logout is
        // called with null, and this method itself notifies the game of nothing.
        if (!AccountManager.hasLoggedInAccount()) {
            ToastUtil.showToastLong(ResourceUtils.getString("ml_please_login"));
        } else {
            AccountManager.logout(null);
        }

    }

    /**
     * 应用退出
     */
    @Override
    public void exit(final Activity activity, final SDKParams sdkParams) {
        // The game's onExitPrepare callback fires before the dialog appears, so it fires even if
        // the player then cancels.
        AppContextHolder.setContext(activity);
        // 回调游戏方即将退出
        SdkCallbacks.getInstance().onExitPrepare();

        //确认对话框
        SingleTask.create(new SingleTaskSource<Boolean>() {
            @Override
            public void subscribe(@NonNull final SingleTaskEmitter<Boolean> emitter) {
                // The single emits once the player picks a button: confirm emits true and leaves
                // the dialog as it is here, while cancel dismisses it and emits false.
                new ExitDialogBuilder(activity)
                        .setMessage(AppContextHolder.getApplication().getString(ResourceUtils.getStringResourceId("R.string.ml_tip_exit_game")))
                        .setListener(new ExitDialogListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                                emitter.onSuccess(false);
                            }
                        })
                        .build()
                        .show();
            }
        })
                .observeOn(MainThreadScheduler.mainScheduler())
                //提交角色数据
                .flatMap(new Function<Boolean, SingleResult<Boolean>>() {
                    @Override
                    public SingleResult<Boolean> apply(final Boolean confirmed) {
                        // A declined exit carries false through both flatMaps without any network
                        // call.
                        if (!confirmed) return SingleTask.just(confirmed);
                        final UserExtraData userExtraData = sdkParams.get("EXTRA_INFO", null);
                        AppLogger.logInfo("exit userExtraData:" + (userExtraData == null ? "null" : userExtraData.toString()));
                        // Only when logged in and the game passed role data: the object is set to
                        // type 4 in place and reported to the server.
                        if (AccountManager.hasLoggedInAccount() && userExtraData != null) {
                            userExtraData.setDataType(4);
                            return SingleTask.create(new SingleTaskSource<Boolean>() {
                                @Override
                                public void subscribe(@NonNull final SingleTaskEmitter<Boolean> emitter) {
                                    // doFinally completes the single after the report ends whether
                                    // it succeeded or failed, so a failed request still lets the
                                    // exit go on.
                                    ApiClient.getInstance()
                                            .reportRole(userExtraData)
                                            .doFinally(new Action() {
                                                @Override
                                                public void run() {
                                                    emitter.onSuccess(confirmed);
                                                }
                                            })
                                            .subscribe(new ErrorCallback());
                                }
                            });
                        } else {
                            return SingleTask.just(confirmed);
                        }
                    }
                })
                //注销登录
                .flatMap(new Function<Boolean, SingleResult<Boolean>>() {
                    @Override
                    public SingleResult<Boolean> apply(final Boolean confirmed) {
                        // Again only a confirmed exit reaches the server logout.
                        if (!confirmed) return SingleTask.just(confirmed);

                        return SingleTask.create(new SingleTaskSource<Boolean>() {
                            @Override
                            public void subscribe(@NonNull final SingleTaskEmitter<Boolean> emitter) {
                                // The logout request carries the current account key, and
                                // doFinally again lets the exit continue whatever the server
                                // answers.
                                LoginRequest loginRequest = new LoginRequest();
                                loginRequest.setAccountKey(AccountManager.getCurrentAccount().getAccountKey());
                                ApiClient.getInstance()
                                        .logout(loginRequest)
                                        .doFinally(new Action() {
                                            @Override
                                            public void run() {
                                                emitter.onSuccess(confirmed);
                                            }
                                        })
                                        .subscribe(new ErrorCallback());
                            }
                        });
                    }
                })
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean confirmed) {
                        // Cancel only notifies the cancel result; confirm notifies logout, clears
                        // the current account and then notifies exit, in that order.
                        if (!confirmed) {
                            ResultNotifier.notifyCancel();
                        } else {
                            SdkCallbacks.getInstance().onLogoutDone();
                            AccountManager.setCurrentAccount(null);
                            ResultNotifier.notifyExit();
                        }
                    }
                })
                .toTask()
                .subscribe(new ErrorCallback());
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The helper handles the result first, then the game is told through onPermissionsResult,
        // whether or not permissions were granted.
        permissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        SdkCallbacks.getInstance().onPermissionsResult();
    }

    /**
     * 检查权限
     */
    @Override
    public void checkPermissions(Activity activity) {
        // The activity becomes the current context before the helper runs its checks.
        AppContextHolder.setContext(activity);
        permissionHelper.checkPermissions(activity);
    }

    /**
     * reinit and reload do the same thing: rerun initSdk with the current activity and the
     * parameters saved by init.
     */
    @Override
    public void reinit() {
        initSdk(AppContextHolder.getActivity(), sdkParams);
    }

    @Override
    public void reload() {
        initSdk(AppContextHolder.getActivity(), sdkParams);
    }

    /**
     * 初始化SDK
     * 分辨内外网等环境
     */
    private void initSdk(final Activity activity, SDKParams params) {
        AppLogger.logInfo("init sdk  param-->" + params);

        // Extras of the intent that launched the activity are saved for LoginHelper.
        LoginHelper.saveLaunchExtras(activity.getIntent().getExtras());

        // Kept final because the init response handler later writes server links and timing
        // settings into it.
        final PlatformSdk platformSdk = SdkConfig.getPlatformSdk().getPlatform();//获取平台

        // 设置网络请求地址
        String environment = AppInfo.getConfig(activity, "SQ_ENVIRONMENT", AppInfo.getConfig(activity,
                "VV_ENVIRONMENT"));
        // The environment comes from "SQ_ENVIRONMENT", falling back to "VV_ENVIRONMENT", compared
        // ignoring case; any other or missing value selects the release URL.
        if ("outer_test".equalsIgnoreCase(environment)) {
            HostManager.serverUrl = platformSdk.getOuterTestUrl();
            AppLogger.logInfo("外网测试环境");
        } else if ("inner_test".equalsIgnoreCase(environment)) {
            HostManager.serverUrl = platformSdk.getInnerTestUrl();
            AppLogger.logInfo("内网测试环境");
        } else if ("pre_release".equalsIgnoreCase(environment)) {
            HostManager.serverUrl = platformSdk.getPreReleaseUrl();
            AppLogger.logInfo("预发布环境");
        } else {
            HostManager.serverUrl = platformSdk.getReleaseUrl();
            AppLogger.logInfo("外网正式环境");
        }
        DebugLogger.log("flavor:sq");

        AppLogger.logInfo("判断模拟器:" + EmulatorDetector.isEmulator());

        // "gameParams" defaults to an empty GameParamInfo, so the getters below are called on an
        // object even when the game passed none.
        SDKParams sdkParams = new SDKParams(params);

        GameParamInfo gameParamInfo = sdkParams.get("gameParams", new GameParamInfo());

        // Lookup order for each value: the SQ_ key, then the VV_ key, then the game parameters.
        String appId = AppInfo.getConfig(activity, "SQ_APP_ID", AppInfo.getConfig(activity, "VV_APPID_KEY", gameParamInfo.getAppId()));
        String appKey = AppInfo.getConfig(activity, "SQ_APP_KEY", AppInfo.getConfig(activity, "VV_APPSIGN_KEY", gameParamInfo.getAppKey()));

        // A missing app id or key stops initSdk here with a toast; the init request and the
        // closing callbacks are then never reached.
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appKey)) {
            //游戏参数检查
            ToastUtil.showToast("appId和appKey不能为空,请检查参数");
            return;
        }

        //ml_file_paths
        if (ResourceUtils.getXmlResourceId("ml_file_paths") == 0) {
            // A resource id of 0 means the ml_file_paths XML is absent, which also stops initSdk.
            ToastUtil.showToast("找不到res/xml/ml_file_paths.xml资源文件,请检测对接资源文件完整性");
            return;
        }

        // The platform id is stored even when the config has none and null is returned.
        String apiPlatformId = AppInfo.getConfig(activity, "SQ_API_PLATFORM_ID", null);
        DeviceInfo.setPlatformId(apiPlatformId);

        DeviceInfo.setAppId(appId);
        DeviceInfo.setAppKey(appKey);

        String mcId = null;
        String scId = null;
        String sign = null;
        boolean errorSign = false;
        try {
            // The channel string is read as semicolon-separated key=value pairs, for example
            // "a=M1;b=S2;c=xyz" gives mcId "M1", scId "S2" and a server sign "xyz".
            String channel = ChannelReader.readChannel(activity);
            if (!TextUtils.isEmpty(channel)) {
                String[] split = channel.split(";");
                mcId = split[0].split("=")[1];
                scId = split[1].split("=")[1];

                if (split.length  >= 3) {
                    // 签名校验失败时仍继续读取市场信息
                    try {
                        String signServer = split[2].split("=")[1];
                        sign = AppInfo.computeSign(mcId, scId);
                        // errorSign is true only when the server sign is non-empty and differs
                        // from the computed one ignoring case; any exception while comparing
                        // resets it to false.
                        errorSign = !TextUtils.isEmpty(signServer) && !sign.equalsIgnoreCase(signServer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorSign = false;
                    }
                }
            }
            // The market info is consulted when either id is empty or scId equals "M0_S0",
            // ignoring case.
            if (TextUtils.isEmpty(mcId) || TextUtils.isEmpty(scId) || "M0_S0".equalsIgnoreCase(scId)) {
                String readMarket = MarketInfo.readMarket();
                DebugLogger.debug("H5 market:" + readMarket);
                if (!TextUtils.isEmpty(readMarket)) {
                    JSONObject jsonObject = new JSONObject(readMarket);
                    String gameId = jsonObject.getString("gameId");
                    // Market ids replace the channel ids only when the JSON's gameId matches
                    // DeviceInfo's game id.
                    if (!TextUtils.isEmpty(gameId) && gameId.equals(DeviceInfo.getGameId())) {
                        mcId = jsonObject.getString("mcId");
                        scId = jsonObject.getString("scId");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the channel or market is swallowed and values set before
            // it are kept; for example a channel with one segment sets mcId, then fails at
            // split[1], leaving scId null and skipping the market lookup.
            e.printStackTrace();

        }

        AppLogger.logInfo("mcId: " + mcId);
        AppLogger.logInfo("scId: " + scId);
        AppLogger.logInfo("sign: " + sign);

        //是否配置了强制横竖屏
        if (gameParamInfo.getOrientation() != null) {
            // An orientation set by the game wins and enables the flag only for landscape;
            // otherwise the manifest value enables it unless it is "PORTRAIT", including when no
            // value is set.
            SdkConfig.setLoginEnabled(gameParamInfo.getOrientation() == VVOrientation.LANDSCAPE);
        } else {
            String orientation = AppInfo.getConfig(activity, "SQ_ORIENTATION", AppInfo.getConfig(activity, "VV_ORIENTATION"));
            SdkConfig.setLoginEnabled(!"PORTRAIT".equalsIgnoreCase(orientation));
        }

        // Both ids are stored even when null; a non-empty value in the init response replaces them
        // later.
        DeviceInfo.setScId(scId);
        DeviceInfo.setMcId(mcId);

        // With a customized icon, the platform account gets fixed marker values for user id,
        // session id and nickname, and its token and extra info are cleared.
        if (AppInfo.isIconCustomized(activity)) {
            AccountInfo accountInfo = SdkConfig.getPlatformSdk().getAccount();
            accountInfo.setUserId("sqwl_uniform_ic_flow");
            accountInfo.setSessionId("sqwl_uniform_ic_flow_halfleft");
            accountInfo.setNickname("sqwl_uniform_ic_flow_halfright");
            accountInfo.setToken(null);
            accountInfo.setExtraInfo(null);
        }

        InitRequest initRequest = new InitRequest();
        // The init request carries flag 1 when the channel signature check failed and 0 otherwise.
        initRequest.setFlag(errorSign ? 1 : 0);

        // Device details are added to the request unless SdkSettings disables them.
        if (!SdkSettings.getInstance().isDeviceInfoDisabled()) {
            AppInfo.fillRequest(initRequest);
        }

        // Package and signature logging is wrapped so a failure there cannot stop initialization.
        try {
            DebugLogger.log("应用包名:" + AppInfo.getPackageName());
            DebugLogger.log("应用签名(MD5 for 微信支付):" + AppInfo.getMd5Sign());
            DebugLogger.log("应用签名(SHA-1):" + AppInfo.getSha1(AppContextHolder.getApplication()));
            DebugLogger.log("应用KeyHash(Facebook):" + AppInfo.getKeyHash());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Errors that reach the reactive library unhandled are passed to CrashHandler.
        TaskPlugins.setErrorConsumer(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                CrashHandler.getInstance().handleException(throwable);
            }
        });

        // debugMode is raised on subscribe and cleared in doFinally, so a call made while an init
        // request is still running skips this whole block, including the closing callbacks.
        if (!SdkConfig.debugMode) {
            //初始化连接
            ApiClient.getInstance()
                    .init(initRequest)
                    .doOnSubscribe(new Consumer<Disposable>() { //开始回调
                        @Override
                        public void accept(Disposable disposable) {
                            SdkConfig.debugMode = true;
                        }
                    })
                    .doOnNext(new Consumer<GameSettings>() {
                        @Override
                        public void accept(GameSettings gameSettings) {
                            // This handler runs on whatever thread delivers the response; the UI
                            // work is kept for the handler after observeOn.
                            String mcId = gameSettings.getMcId();
                            String scId = gameSettings.getScId();
                            String sign = gameSettings.getSign();
                            String apiHost = gameSettings.getApiHost();
                            String cdnHost = gameSettings.getCdnHost();
                            // Hosts get a trailing slash when missing, for example "x" becomes
                            // "x/"; the CDN host is stored even when empty, while the API URL is
                            // replaced only when one was sent.
                            if (!TextUtils.isEmpty(cdnHost) && !cdnHost.endsWith("/")) {
                                cdnHost = cdnHost + "/";
                            }
                            SdkConfig.setCdnServer(cdnHost);
                            if (!TextUtils.isEmpty(apiHost)) {
                                if (!apiHost.endsWith("/")) {
                                    apiHost = apiHost + "/";
                                }
                                SdkConfig.setApiUrl(apiHost);
                            }
                            // The server's base URL is stored first, and the channel fallback
                            // further down checks whether one was actually set.
                            SdkConfig.setBaseUrl(gameSettings.getBaseUrl());
                            ServerUrls.applyConfig(gameSettings);

                            // The float view is visible only when the flag equals 1.
                            SdkConfig.setFloatVisible(1 == gameSettings.getFloatFlag());

                            GameSettings.ServerLinks serverLinks = gameSettings.getLinks();
                            String loginUrl = serverLinks.getLoginUrl();
                            String payUrl = serverLinks.getPayUrl();
                            String customerUrl = serverLinks.getCustomerUrl();
                            String walletUrl = serverLinks.getWalletUrl();
                            String giftUrl = serverLinks.getGiftUrl();
                            SdkConfig.setGameSettings(gameSettings);
                            boolean realNameCheck=gameSettings.isRealNameCheck();

                            // Each server link replaces the platform's value only when non-empty;
                            // upload interval, heartbeat and real-name check are always
                            // overwritten.
                            if (!TextUtils.isEmpty(loginUrl)) {
                                platformSdk.setLoginUrl(loginUrl);
                            }

                            if (!TextUtils.isEmpty(payUrl)) {
                                platformSdk.setPayUrl(payUrl);
                            }

                            if (!TextUtils.isEmpty(customerUrl)) {
                                platformSdk.setCustomerUrl(customerUrl);
                            }

                            if (!TextUtils.isEmpty(walletUrl)) {
                                platformSdk.setWalletUrl(walletUrl);
                            }

                            if (!TextUtils.isEmpty(giftUrl)) {
                                platformSdk.setGiftUrl(giftUrl);
                            }

                            platformSdk.setUploadInterval(gameSettings.getUploadInterval());
                            platformSdk.setHeartbeat(gameSettings.getHeartbeat());
                            platformSdk.setRealNameCheck(realNameCheck);

                            if (!TextUtils.isEmpty(sign)) {
                                // A non-empty sign from the server replaces the app id set from
                                // config before the request.
                                DeviceInfo.setAppId(sign);
                            }
                            // Non-empty ids from the server override those taken from the channel
                            // or market.
                            if (!TextUtils.isEmpty(mcId)) {
                                DeviceInfo.setMcId(mcId);
                            }

                            if (!TextUtils.isEmpty(scId)) {
                                DeviceInfo.setScId(scId);
                            }

                            // The role cache is replaced and saved only when the response holds at
                            // least one role.
                            if (gameSettings.getRoles() != null && gameSettings.getRoles().size() > 0) {
                                RoleCache.roles = gameSettings.getRoles();
                                RoleCache.save();
                            }

                            // The channel stands in only when the server sent no base URL.
                            if (!SdkConfig.hasBaseUrl()) {
                                SdkConfig.setBaseUrl(AppInfo.getChannel());
                            }

                            // The refresh runs last, after every setting above has been applied.
                            RefreshManager.getInstance().refresh();
                        }
                    })
                    .observeOn(MainThreadScheduler.mainScheduler())
                    .doOnNext(new Consumer<GameSettings>() {
                        @Override
                        public void accept(GameSettings gameSettings) {
                            // On the main thread: an enabled dialog flag shows ConfirmDialog,
                            // otherwise SdkConfig.initialize runs directly.
                            GameSettings.FeatureFlags featureFlags = gameSettings.getDialogInfo();
                            if (featureFlags.isEnabled()) {
                                new ConfirmDialog(AppContextHolder.getActivity(), featureFlags).show();
                            } else {
                                SdkConfig.initialize();
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() { //失败回调
                        @Override
                        public void accept(Throwable throwable) {
                            // The game receives the error message through ResultNotifier.
                            ResultNotifier.notifyError(throwable.getMessage());
                        }
                    })
                    .doFinally(new Action() { //结束回调
                        @Override
                        public void run() {
                            // Clears the in-flight guard on success, error or disposal so a later
                            // reinit or reload can run again.
                            SdkConfig.debugMode = false;
                        }
                    })
                    .subscribe(new ErrorCallback());

            // These start right after subscribe returns; nothing here ties them to the init
            // response having succeeded.
            SdkStarter.start();
            AnalyticsManager.init();
            CrashReporter.init();
            SdkCallbacks.getInstance().onInitFinished();
        }
    }
}//end of class
