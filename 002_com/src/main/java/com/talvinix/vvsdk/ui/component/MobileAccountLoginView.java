/*
 * Builds the phone-number login form and keeps it in step with the shared
 * LoginCache.state.phoneLogin record. The form has an account field, a password field, an
 * area-code spinner, an avatar and a clear button. Two TextWatchers write user edits into that
 * record. restoreCachedLogin works the other way: it fills the fields from the record while the
 * watchers are detached, so the fill is not echoed back. Area codes come from
 * SdkConfig.getServerList(), and the cached login is restored only after the adapter holds them.
 * SDK events received by eventReceiver rewrite the record and then refill the fields. The receiver
 * is registered in initViews and on attach, and unregistered on detach.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.core.LoginCache;
import com.talvinix.vvsdk.core.SdkConfig;
import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.http.request.ParamLogin;
import com.talvinix.vvsdk.support.AppLogger;
import com.talvinix.vvsdk.support.DebugLogger;
import com.talvinix.vvsdk.support.MainThreadExecutor;
import com.talvinix.vvsdk.support.ResourceUtils;
import com.talvinix.vvsdk.support.StringUtils;
import com.talvinix.vvsdk.support.image.ImageLoader;
import com.talvinix.vvsdk.ui.adapter.AreaCodeAdapter;
import com.tormevex.sdk.rx.android.schedulers.MainThreadScheduler;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.open.SQPlatform;

import java.util.List;

/**
 * 包含手机号登录窗口的登录布局类
 */
public class MobileAccountLoginView extends LinearLayout implements View.OnClickListener
{

    public MobileAccountLoginView(Context context)
    {
        this(context, null);
    }

    public MobileAccountLoginView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MobileAccountLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        AppLogger.verbose("创建MobileAccountLoginView对象");
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // isInEditMode is true inside the layout editor. In that case the inflate and all wiring
        // are skipped, every view field stays null, and only the bare LinearLayout is drawn.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "ml_view_phone_login"), this);
            initViews();
        }
    }

    /**
     * Visible only when LoginCache.state.avatarMap has an entry for the account currently shown
     * (see loadAvatar).
     */
    private ImageView avatar;

    private ImageView clearButton;
    private ImageView accountArrow;
    private EditText  accountInput;
    private EditText  passwordInput;
    private View      lineSplit;

    private Spinner        areaSpinner;
    private AreaCodeAdapter areaAdapter;

    /**
     * Holds the area code last picked in the spinner, or the first code once the list loads. It
     * becomes null when the spinner reports no selection.
     */
    private String selectedArea = null;

    /**
     * Must run after the inflate, because every findViewById here searches the inflated layout. It
     * registers the event receiver, binds the views, and starts the area-code load; the cached
     * login is restored when that load completes.
     */
    private void initViews()
    {
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
        passwordInput = (EditText) findViewById(ResourceUtils.getId("edit_password4PhoneLogin"));
        avatar = (ImageView) findViewById(ResourceUtils.getId("iv_avatar4PhoneLogin"));
        accountArrow = (ImageView) findViewById(ResourceUtils.getId("iv_accountListArrow4PhoneLogin"));
        accountInput = (EditText) findViewById(ResourceUtils.getId("edit_account4PhoneLogin"));
        clearButton = (ImageView) findViewById(ResourceUtils.getId("iv_clearInput4PhoneLogin"));
        lineSplit = findViewById(ResourceUtils.getId("v_line_split"));

        clearButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);

        // The clear button shows only while the account field has focus and holds text. Gaining
        // focus with text also moves the cursor to the end.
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

        areaSpinner = (Spinner) findViewById(ResourceUtils.getId("spinner_area_num"));
        areaAdapter = new AreaCodeAdapter(getContext());
        areaSpinner.setAdapter(areaAdapter);
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Each pick is written straight into the cached phone login. getParamLogin
                // therefore returns the area the spinner shows.
                selectedArea = (String) areaAdapter.getItem(position);
                LoginCache.state.phoneLogin.setArea(selectedArea);
                AppLogger.verbose("onItemSelected:" + selectedArea);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Only the local field is cleared here; the cache keeps its previous area.
                selectedArea = null;
                AppLogger.verbose("onNothingSelected:" + selectedArea);
            }
        });

        // 区号列表加载完成后再恢复缓存的登录信息
        SdkConfig.getServerList()
                 .subscribeOn(MainThreadScheduler.mainScheduler())
                 .doOnNext(new Consumer<List<String>>()
                 {
                     @Override
                     public void accept(List<String> list)
                     {
                         areaAdapter.setItems(list, true);
                         // The first code becomes the default. An empty list throws
                         // IndexOutOfBoundsException here, so the next doOnNext and its restore do
                         // not run.
                         selectedArea = list.get(0);
                     }
                 })
                 .doOnNext(new Consumer<List<String>>()
                 {
                     @Override
                     public void accept(List<String> list)
                     {
                         // This runs only after the adapter has items. restoreCachedLogin needs
                         // them before it fills a non-empty cached account.
                         restoreCachedLogin();
                     }
                 })
                 .subscribe(new ErrorCallback());
    }

    /**
     * Logs the cached phone login. The password is logged only as "empty" or a mask, and the saved
     * flag is printed under the md5 label.
     */
    private void logCachedLogin()
    {
        DebugLogger.info("cache account:" + LoginCache.state.phoneLogin.getAccount());
        DebugLogger.info("cache pwd:" + (TextUtils.isEmpty(LoginCache.state.phoneLogin.getPassword()) ? "empty" : "******"));
        DebugLogger.info("cache pwd md5:" + LoginCache.state.phoneLogin.isPasswordSaved());
        DebugLogger.info("cache area:" + LoginCache.state.phoneLogin.getArea());
    }

    /**
     * Copies LoginCache.state.phoneLogin into the fields. Both watchers are removed first because
     * setText would fire them: the account watcher would clear the password just filled, and the
     * password watcher would rewrite or reset the cache.
     */
    private void restoreCachedLogin()
    {
        logCachedLogin();
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        // With no cached account, the fields keep their text and only the avatar is hidden.
        if (TextUtils.isEmpty(LoginCache.state.phoneLogin.getAccount())) {
            avatar.setVisibility(View.GONE);
        } else {
            // When there is a cached account but no area codes have loaded yet, the method returns
            // before any field is filled.
            if (areaAdapter == null || areaAdapter.getItems().size() <= 0) {
                return;
            }

            accountInput.setText(LoginCache.state.phoneLogin.getAccount());
            // A saved password is shown as an eight-character mask, not the stored value. The
            // password watcher detects the first edit of this mask through isPasswordSaved.
            passwordInput.setText(
                    LoginCache.state.phoneLogin.isPasswordSaved() ? "********" : LoginCache.state.phoneLogin.getPassword());
            setSelectPhoneAreaCode(LoginCache.state.phoneLogin.getArea());
            loadAvatar(LoginCache.state.phoneLogin.getAccount());
        }
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * Any change to the account text empties the password field, which in turn runs
     * passwordWatcher. This includes clear-button taps and the setText calls made by event
     * handlers. afterTextChanged then writes the new account into the cache and refreshes the
     * avatar for it.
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
            // Example: typing "1" into an empty, focused field shows the clear button. Text set
            // while another view has focus leaves it hidden.
            if (editable.length() > 0 && accountInput.hasFocus()) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            String account = editable.toString();
            LoginCache.state.phoneLogin.setAccount(account);
            loadAvatar(account);
        }
    };

    /**
     * Writes each password edit into LoginCache.state.phoneLogin. skipNext belongs to this one
     * watcher instance and covers a single nested callback.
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
            // Only the length is logged, never the password text.
            DebugLogger.debug("onTextChanged pwd-----> " + password.length());
            if (skipNext) {
                skipNext = false;
                return;
            }
            // The first edit of a saved-password placeholder discards the whole field and clears
            // the saved flag and the cached password. The nested onTextChanged raised by
            // setText("") is consumed by skipNext. Example: the field shows "********" and the
            // user types "a". The field becomes empty and the flag turns false. Typing "b"
            // afterwards stores "b".
            if (LoginCache.state.phoneLogin.isPasswordSaved()) {
                skipNext = true;
                LoginCache.state.phoneLogin.setPasswordSaved(false);
                LoginCache.state.phoneLogin.setPassword("");
                passwordInput.setText("");
            } else {
                // A plain edit stores the field text as typed, so an empty field stores an empty
                // password.
                LoginCache.state.phoneLogin.setPassword(password.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    /**
     * A tap on the arrow marks it selected and publishes event 1004; the event-1000 handler clears
     * the selection. A tap on the clear button empties the account field, and through
     * accountWatcher this also empties the password and the cached account.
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
            // Restores the divider color from the ml_line_loginUi_input resource and clears the
            // arrow's selected state that onClick set.
            if (LoginCache.state.isBusy()) {
                lineSplit.setBackgroundColor(
                        ResourceUtils.getColor(AppContextHolder.getContext(), "ml_line_loginUi_input"));
                accountArrow.setSelected(false);
            }

        }

        @Subscribe(event = 1002)
        void onAccountSelected(AccountInfo account)
        {

            if (LoginCache.state.isBusy()) {
                // All four values are copied before restoreCachedLogin runs. That method reads
                // only the cache, so the spinner, fields and avatar all follow the picked account.
                LoginCache.state.phoneLogin.setAccount(account.getAccount());
                LoginCache.state.phoneLogin.setArea(account.getArea());
                LoginCache.state.phoneLogin.setPassword(account.getPassword());
                LoginCache.state.phoneLogin.setPasswordSaved(account.isPasswordSaved());
                restoreCachedLogin();
            }
        }

        @Subscribe(event = 1003)
        void onAccountDeleted(AccountInfo account)
        {
            if (LoginCache.state.isBusy()) {
                try {
                    // The fields are cleared only when the deleted account is the one shown. A
                    // null account name throws inside equals, and the exception is caught below.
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
            if (LoginCache.state.isBusy()) {
                AppLogger.info("选择了历史列表账号: " + account.toString());
                LoginCache.state.phoneLogin.setAccount(account.getAccount());
                LoginCache.state.phoneLogin.setArea(account.getArea());
                LoginCache.state.phoneLogin.setPassword(account.getPassword());
                LoginCache.state.phoneLogin.setPasswordSaved(account.isPasswordSaved());
                // An avatar URL is added only when none is cached for this account and
                // StringUtils.isValidUrl accepts it. An existing entry is never replaced.
                if (!LoginCache.state.avatarMap.containsKey(account.getAccount()) &&
                    StringUtils.isValidUrl(account.getAvatarUrl())) {
                    LoginCache.state.avatarMap.put(account.getAccount(), account.getAvatarUrl());
                }
                // The refill runs 200 ms later through MainThreadExecutor. Any exception it throws
                // is caught and printed inside the posted task.
                MainThreadExecutor.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            restoreCachedLogin();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200L);

            }
        }

        // This handler runs whatever isBusy returns. It logs the old cache, then stores the reset
        // account and area with an empty, unsaved password, so the refill 200 ms later leaves the
        // password field empty.
        @Subscribe(event = 1006)
        public void onResetPasswordSuccess(String account, String area)
        {
            AppLogger.debug("========onResetPasswordSuccess=========");
            logCachedLogin();

            LoginCache.state.phoneLogin.setAccount(account);
            LoginCache.state.phoneLogin.setArea(area);
            LoginCache.state.phoneLogin.setPassword("");
            LoginCache.state.phoneLogin.setPasswordSaved(false);

            MainThreadExecutor.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        restoreCachedLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200L);
        }

    };

    /**
     * An area not yet in the adapter's item list is appended and the list is refreshed before the
     * lookup. Example: items [a, b] with selected c. c is appended at index 2, the spinner moves
     * to 2, and its listener writes c back into the cache.
     */
    private void setSelectPhoneAreaCode(String selected)
    {

        if (areaAdapter.getItems().indexOf(selected) == -1) {
            areaAdapter.getItems().add(selected);
            areaAdapter.notifyDataSetChanged();
        }

        int index = areaAdapter.getItems().indexOf(selected);

        areaSpinner.setSelection(index);
    }

    /**
     * Exposes the divider so code outside this view can recolor it. The event-1000 handler resets
     * its color.
     */
    public View getLineSplit()
    {
        return lineSplit;
    }

    /**
     * Shows the avatar only for an account found in avatarMap, with the default avatar drawable
     * passed to ImageLoader. Any exception during the load is printed, and the avatar keeps the
     * visibility set before the failure.
     */
    private void loadAvatar(String account)
    {
        try {
            if (LoginCache.state.avatarMap.containsKey(account)) {
                avatar.setVisibility(View.VISIBLE);
                ImageLoader.instance()
                           .display(LoginCache.state.avatarMap.get(account), avatar,
                                   ResourceUtils.getDrawable("ml_ic_default_avatar"));
            } else {
                avatar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the shared cache record itself, not a copy. Callers see the values last written by
     * the watchers, the spinner and the event handlers.
     */
    public ParamLogin getParamLogin()
    {
        return LoginCache.state.phoneLogin;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The watchers are removed before the framework restores the EditText contents. This keeps
        // the restored text from clearing the password or rewriting the cache. restoreCachedLogin
        // re-adds them once the fields' own state is restored.
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        super.onRestoreInstanceState(state);
        // Posting defers the refill to a later main-thread message. The cached values then replace
        // any text the framework restored.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                restoreCachedLogin();
            }
        });
        AppLogger.verbose("onRestoreInstanceState");
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState()
    {
        AppLogger.verbose("onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    /**
     * Registers the receiver again on each attach, because onDetachedFromWindow unregisters it.
     * initViews also registers it once at construction.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        AppLogger.verbose("onAttachedToWindow()");
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    /**
     * Unregisters the receiver so a detached form no longer reacts to login events.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        AppLogger.verbose("onDetachedFromWindow()");
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }
}
