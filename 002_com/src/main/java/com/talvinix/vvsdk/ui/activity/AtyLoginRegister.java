/*
 * Builds the login screen in code, wires its buttons to the LoginPresenter and listens on the
 * SDK's event bus while the screen lives. The tab choice is kept in LoginCache.state's busy flag.
 * showPhoneForm writes that flag and currentLogin reads it, so the form on screen is the one whose
 * fields are sent. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.talvinix.vvsdk.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.core.LoginCache;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.http.request.ParamLogin;
import com.talvinix.vvsdk.presenter.login.LoginPresenter;
import com.talvinix.vvsdk.ui.component.MobileAccountLoginView;
import com.talvinix.vvsdk.ui.component.PlatformAccountLoginView;
import com.talvinix.vvsdk.ui.dialog.BaseDialog;
import com.tormevex.sdk.open.SQPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen: the phone form or the platform account form (one shown at a time), buttons
 * to log in or register with what was typed, and the list of earlier accounts that a form's
 * arrow opens (event 1004); picking one fills the form (1002), closing the list tells the forms
 * (1000).
 */
public class AtyLoginRegister extends AtyBaseWithNoFlow {
    private MobileAccountLoginView phoneForm;
    private PlatformAccountLoginView platformForm;
    /**
     * Built at construction with this screen passed in, so it already exists before any button can
     * be pressed.
     */
    private final LoginPresenter presenter = new LoginPresenter(this);

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AtyLoginRegister.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        tabs.addView(button("手机登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneForm(true);
            }
        }));
        tabs.addView(button("账号登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneForm(false);
            }
        }));
        content.addView(tabs);
        phoneForm = new MobileAccountLoginView(this);
        platformForm = new PlatformAccountLoginView(this);
        content.addView(phoneForm);
        content.addView(platformForm);
        content.addView(button("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.login(currentLogin());
            }
        }));
        content.addView(button("注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.register(currentLogin());
            }
        }));
        setContentView(content);
        // The platform account form shows first, which also sets the busy flag to false.
        showPhoneForm(false);
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    @Override
    protected void onDestroy() {
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        super.onDestroy();
    }

    /**
     * Assigned at construction, before onCreate registers it. Each 1004 event builds a new list
     * dialog from the current history.
     */
    private final SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1004)
        void onAccountListOpened() {
            final BaseDialog list = new BaseDialog(AtyLoginRegister.this);
            LinearLayout accounts = new LinearLayout(AtyLoginRegister.this);
            accounts.setOrientation(LinearLayout.VERTICAL);
            List<AccountInfo> history = AccountManager.getHistoryAccounts();
            // A null history counts as empty, so the dialog opens with no entries instead of
            // failing.
            for (final AccountInfo account : history == null ? new ArrayList<AccountInfo>() : history) {
                accounts.addView(button(account.getAccount(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventPublisher.instance().publish(1002, account);
                        // Dismissing here also fires the dismiss listener below, so a pick
                        // publishes 1002 and then 1000.
                        list.dismiss();
                    }
                }));
            }
            list.setContentView(accounts);
            list.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventPublisher.instance().publish(1000);
                }
            });
            // Touching outside the list closes it too, and that close also publishes 1000.
            list.setCanceledOnTouchOutside(true);
            list.show();
        }
    };

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void showPhoneForm(boolean phone) {
        // Here the busy flag means "phone form selected", and currentLogin reads it back to choose
        // the form.
        LoginCache.state.setBusy(phone);
        phoneForm.setVisibility(phone ? View.VISIBLE : View.GONE);
        platformForm.setVisibility(phone ? View.GONE : View.VISIBLE);
    }

    private ParamLogin currentLogin() {
        // The ParamLogin comes from whichever form is visible, since both this line and
        // showPhoneForm use the same flag.
        ParamLogin paramLogin = LoginCache.state.isBusy() ? phoneForm.getParamLogin() : platformForm.getParamLogin();
        paramLogin.setLoginType("mobile");
        return paramLogin;
    }
}
