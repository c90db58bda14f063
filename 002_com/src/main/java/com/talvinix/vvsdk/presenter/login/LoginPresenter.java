package com.talvinix.vvsdk.presenter.login;

import android.app.Activity;
import android.text.TextUtils;

import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.core.ResultNotifier;
import com.talvinix.vvsdk.core.SdkConfig;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.exception.ApiException;
import com.talvinix.vvsdk.http.ApiClient;
import com.talvinix.vvsdk.http.request.ParamLogin;
import com.talvinix.vvsdk.support.ToastUtil;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.rx.android.schedulers.MainThreadScheduler;

/**
 * Logs a player in (or registers one) with the platform and, once it answers, makes the account
 * the current one, remembers it and tells the game. The view is the login screen, closed on
 * success; the request shows why it failed, and without a view (automatic login) the game is
 * also told.
 */
public class LoginPresenter {
    private final Activity view;

    public LoginPresenter(Activity view) {
        this.view = view;
    }

    public void login(ParamLogin paramLogin) {
        send(paramLogin, false);
    }

    public void register(ParamLogin paramLogin) {
        send(paramLogin, true);
    }

    private void send(final ParamLogin paramLogin, boolean register) {
        if (TextUtils.isEmpty(paramLogin.getAccount()) || (TextUtils.isEmpty(paramLogin.getPassword()) && TextUtils.isEmpty(paramLogin.getToken()))) {
            ToastUtil.show("账号或密码不能为空");
            if (view == null) {
                ResultNotifier.notifyLoginFailed("账号或密码不能为空");
            }
            return;
        }
        ApiClient.getInstance().login(paramLogin, register)
                .observeOn(MainThreadScheduler.mainScheduler())
                .doOnNext(new Consumer<AccountInfo>() {
                    @Override
                    public void accept(AccountInfo account) {
                        AccountManager.setCurrentAccount(account);
                        AccountManager.recordAccount(account);
                        AccountManager.saveLoginRecord();
                        SdkConfig.setSuspended(false);
                        if (view != null) {
                            view.finish();
                        }
                        ResultNotifier.notifyLoginSuccess();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (view == null) {
                            ResultNotifier.notifyLoginFailed(throwable instanceof ApiException ? ((ApiException) throwable).getTipMsg() : throwable.getMessage());
                        }
                    }
                })
                .subscribe(new ErrorCallback());
    }
}
