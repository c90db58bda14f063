/*
 * Builds the platform-account login form and binds it to the shared LoginCache.state.platformLogin
 * record. The form has an account field, a password field, a clear button, an account-list arrow
 * and an avatar. restoreCachedLogin fills the fields from the record while both TextWatchers are
 * detached, and the watchers write user edits back into it. There is no area code, and the first
 * restore runs directly at the end of initViews. SDK events handled by eventReceiver update the
 * record when an account is picked and clear the fields when the shown account is deleted. The
 * receiver is registered in initViews and on attach, and unregistered on detach.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.core.LoginCache;
import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.http.request.ParamLogin;
import com.talvinix.vvsdk.support.AppLogger;
import com.talvinix.vvsdk.support.DebugLogger;
import com.talvinix.vvsdk.support.ResourceUtils;
import com.talvinix.vvsdk.support.StringUtils;
import com.talvinix.vvsdk.support.image.ImageLoader;
import com.tormevex.sdk.open.SQPlatform;

/**
 * 包含平台账号登录窗口的登录布局类
 */
public class PlatformAccountLoginView extends LinearLayout implements View.OnClickListener
{

    public PlatformAccountLoginView(Context context)
    {
        this(context, null);
    }

    public PlatformAccountLoginView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PlatformAccountLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // In the layout editor the inflate and wiring are skipped, and every view field stays
        // null.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "ml_view_platform_login"), this);
            initViews();
        }
    }

    private ImageView accountArrow;
    private View      lineSplit;
    private EditText  accountInput;
    private EditText  passwordInput;
    private ImageView clearButton;

    /**
     * 登录框用户头像
     */
    private ImageView avatar;

    /**
     * Must run after the inflate. It binds the views and wires the listeners, then ends with
     * restoreCachedLogin, which attaches the two watchers for the first time.
     */
    private void initViews()
    {
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);

        accountInput = (EditText) findViewById(ResourceUtils.getId("edit_account"));
        passwordInput = (EditText) findViewById(ResourceUtils.getId("edit_password"));
        accountArrow = (ImageView) findViewById(ResourceUtils.getId("iv_accountListArrow"));
        avatar = (ImageView) findViewById(ResourceUtils.getId("iv_avatar"));
        clearButton = (ImageView) findViewById(ResourceUtils.getId("iv_clearInput"));
        lineSplit = findViewById(ResourceUtils.getId("v_line_split"));

        clearButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);

        // The clear button shows only while the account field is focused and non-empty. Gaining
        // focus also moves the cursor to the end of the text.
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b && !TextUtils.isEmpty(accountInput.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    accountInput.setSelection(accountInput.getText().length());
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        restoreCachedLogin();
    }



    public View getLineSplit()
    {
        return lineSplit;
    }

    /**
     * Shows the avatar when avatarMap has an entry for the account, with the default drawable
     * passed to ImageLoader; otherwise the avatar is hidden.
     */
    private void loadAvatar(String account)
    {
        if (LoginCache.state.avatarMap.containsKey(account)) {
            avatar.setVisibility(View.VISIBLE);
            ImageLoader.instance()
                       .display(LoginCache.state.avatarMap.get(account), avatar,
                               ResourceUtils.getDrawable("ml_ic_default_avatar"));
        } else {
            avatar.setVisibility(View.GONE);
        }
    }

    /**
     * Removes both watchers before setText. Otherwise filling the account would clear the
     * password, and filling the password would rewrite the cache. Both watchers are re-added on
     * every path.
     */
    private void restoreCachedLogin()
    {
        DebugLogger.info("cache:" + LoginCache.state.platformLogin.toString());
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        if (TextUtils.isEmpty(LoginCache.state.platformLogin.getAccount())) {
            avatar.setVisibility(View.GONE);
        } else {
            accountInput.setText(LoginCache.state.platformLogin.getAccount());
            // A saved password is displayed as an eight-character mask rather than the stored
            // value.
            passwordInput
                    .setText(LoginCache.state.platformLogin.isPasswordSaved() ? "********" : LoginCache.state.platformLogin
                            .getPassword());
            loadAvatar(LoginCache.state.platformLogin.getAccount());
        }
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }


    /**
     * Every account change empties the password field, which also runs passwordWatcher.
     * afterTextChanged then stores the account in the cache and refreshes its avatar.
     */
    private TextWatcher accountWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            passwordInput.setText("");
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Example: typing into the focused field shows the clear button. Clearing the field,
            // or setting text while it is unfocused, hides the button.
            if (editable.length() > 0 && accountInput.hasFocus()) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            String account = editable.toString();
            LoginCache.state.platformLogin.setAccount(account);
            loadAvatar(account);
        }
    };

    /**
     * Keeps the cached platform password equal to the typed text. The first edit of a saved mask
     * resets the password to empty instead.
     */
    private TextWatcher passwordWatcher = new TextWatcher()
    {
        // 清空已保存密码时会再次触发回调，该次回调需跳过
        private boolean skipNext = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence password, int start, int before, int count)
        {
            if (skipNext) {
                skipNext = false;
                return;
            }
            // Editing a saved-password placeholder clears the field, the saved flag and the
            // cached password. The nested callback from setText("") is skipped.
            if (LoginCache.state.platformLogin.isPasswordSaved()) {
                skipNext = true;
                LoginCache.state.platformLogin.setPasswordSaved(false);
                LoginCache.state.platformLogin.setPassword("");
                passwordInput.setText("");
            } else {
                // An empty field stores an empty password.
                LoginCache.state.platformLogin.setPassword(password.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    /**
     * The arrow marks itself selected and publishes event 1004; the event-1000 handler unselects
     * it. The clear button empties the account field, which in turn clears the password through
     * accountWatcher.
     */
    @Override
    public void onClick(View v)
    {
        if (v == accountArrow) {
            accountArrow.setSelected(true);
            EventPublisher.instance().publish(1004);
        } else if (v == clearButton) {
            accountInput.setText("");
        }
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver()
    {
        @Subscribe(event = 1000)
        void onAccountListWindowDismiss()
        {
            if (!LoginCache.state.isBusy()) {
                lineSplit.setBackgroundColor(
                        ResourceUtils.getColor(AppContextHolder.getContext(), "ml_line_loginUi_input"));
                // Pairs with onClick, which set the arrow selected before publishing event 1004.
                accountArrow.setSelected(false);
            }

        }

        @Subscribe(event = 1002)
        void onAccountSelected(AccountInfo account)
        {

            // The account, password and saved flag are copied first, then restoreCachedLogin
            // refills the fields from the cache.
            if (!LoginCache.state.isBusy()) {
                LoginCache.state.platformLogin.setAccount(account.getAccount());
                LoginCache.state.platformLogin.setPassword(account.getPassword());
                LoginCache.state.platformLogin.setPasswordSaved(account.isPasswordSaved());
                restoreCachedLogin();
            }
        }

        @Subscribe(event = 1003)
        void onAccountDeleted(AccountInfo account)
        {
            if (!LoginCache.state.isBusy()) {
                try {
                    // A null account name throws inside equals, and the exception is caught below.
                    if (account.getAccount().equals(accountInput.getText().toString())) {
                        accountInput.setText("");
                        passwordInput.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Subscribe(event = 1005)
        public void onHistoryAccountSelected(AccountInfo account)
        {
            // Updates the cache and may add an avatar URL, but does not refill the fields. The
            // fields change only on a later restoreCachedLogin or user edit.
            if (!LoginCache.state.isBusy()) {
                AppLogger.info("选择了历史列表账号: " + account.toString());
                LoginCache.state.platformLogin.setAccount(account.getAccount());
                LoginCache.state.platformLogin.setPassword(account.getPassword());
                LoginCache.state.platformLogin.setPasswordSaved(account.isPasswordSaved());
                // A URL is stored only when the account has no avatar yet and
                // StringUtils.isValidUrl accepts it.
                if (!LoginCache.state.avatarMap.containsKey(account.getAccount()) &&
                    StringUtils.isValidUrl(account.getAvatarUrl())) {
                    LoginCache.state.avatarMap.put(account.getAccount(), account.getAvatarUrl());
                }
            }
        }


    };

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The watchers are removed before the framework restores the field text, so the restore
        // does not rewrite the cache. restoreCachedLogin re-adds them once the fields' own state
        // is restored.
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        super.onRestoreInstanceState(state);
        // Posting defers the refill until after this restore pass, so the cached values replace
        // any restored text.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                restoreCachedLogin();
            }
        });
        AppLogger.verbose("sssd  onRestoreInstanceState");
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState()
    {
        AppLogger.verbose("sssd onSaveInstanceState");

        return super.onSaveInstanceState();
    }

    /**
     * Re-registers on every attach, because detaching unregisters the receiver.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Returns the shared cache record itself, with the values last written by the watchers and
     * event handlers.
     */
    public ParamLogin getParamLogin()
    {
        return LoginCache.state.platformLogin;
    }

}
