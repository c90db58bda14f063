/*
 * Shows an error tip in the user center, picks its text from an ApiResult, and ties a
 * LoadingDialog to the tip's show and hide steps. showError chooses one of four message forms and
 * makes the view visible. The showLoading flag, set through showErrorWithLoading, decides whether
 * onShow and onHide drive the dialog. A tap anywhere on the tip calls onShow.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvinix.vvsdk.http.ApiResult;
import com.talvinix.vvsdk.support.ResourceUtils;
import com.talvinix.vvsdk.ui.dialog.LoadingDialog;

public class UserCenterNetStateTipView extends UserCenterTipView
{
    public UserCenterNetStateTipView(Context context)
    {
        super(context);
    }

    public UserCenterNetStateTipView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UserCenterNetStateTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private         TextView      tipText;
    private         LoadingDialog loadingDialog;
    /**
     * Persists across calls, so one showErrorWithLoading(…, false) keeps later onShow and onHide
     * from touching the dialog until the flag is set again.
     */
    private boolean showLoading = true;


    /**
     * inflate with this view as root returns this view, so the click listener covers the whole
     * tip. In edit mode tipText and loadingDialog stay null.
     */
    @Override
    protected void initViews(Context context)
    {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "ml_view_usercenter_net_tip"), this)
                          .setOnClickListener(this);
            tipText = (TextView) findViewById(ResourceUtils.getIdByPath("R.id.tv_tipContent"));
            loadingDialog = new LoadingDialog(this.getContext());
        }
    }

    /**
     * Uses INVISIBLE, so the view keeps its layout space; isShowing then reports false. The
     * dialog's release is called afterwards.
     */
    public void hide()
    {
        setVisibility(INVISIBLE);
        loadingDialog.release();
    }

    @Override
    public void showDefaultError()
    {
        showError(null);
    }

    /**
     * Picks the text as follows. A null result or empty message gives the reload text alone. A
     * network error appends the error number in parentheses. Result code 26 appends the
     * ml_no_login_suggest_exit_game string in brackets on a new line. Any other result appends its
     * own message in brackets on a new line. Example: message "x", not a network error, code 1
     * gives the reload text, a newline, then "[x]".
     */
    public void showError(ApiResult result)
    {
        // The loading dialog is dismissed before the error text appears, whatever showLoading
        // holds.
        loadingDialog.dismiss();
        if (result == null || TextUtils.isEmpty(result.getMessage())) {
            tipText.setText(ResourceUtils.getString("ml_network_error_click_reload"));
        } else if (result.isNetworkError()) {
            tipText.setText(
                    ResourceUtils.getString("ml_network_error_click_reload") + "(" + result.getErrorNo() + ")");
        } else {
            if (result.getResultCode() == 26) {
                tipText.setText(ResourceUtils.getString("ml_network_error_click_reload") + "\n[" + ResourceUtils
                        .getString("ml_no_login_suggest_exit_game") + "]");
            } else {
                tipText.setText(
                        ResourceUtils.getString("ml_network_error_click_reload") + "\n[" + result.getMessage() + "]");
            }
        }

        setVisibility(VISIBLE);
    }

    public void showErrorWithLoading(ApiResult result, boolean showLoading)
    {
        this.showLoading = showLoading;
        showError(result);
    }


    @Override
    protected void onHide()
    {
        if (showLoading) {
            loadingDialog.dismiss();
        }
        super.onHide();
    }

    @Override
    protected void onShow()
    {
        if (showLoading) {
            loadingDialog.show();
        }
        super.onShow();
    }

    /**
     * True only for VISIBLE, so the INVISIBLE state left by hide counts as not showing.
     */
    public boolean isShowing()
    {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy()
    {
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * A tap calls onShow, which shows the loading dialog only when showLoading is true.
     */
    @Override
    public void onClick(View v)
    {
        onShow();
    }
}
