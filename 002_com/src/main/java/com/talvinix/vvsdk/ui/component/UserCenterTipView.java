package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A tip over the user centre (an error to retry): shown, hidden (keeping its space) or gone with its screen. */
public abstract class UserCenterTipView extends LinearLayout implements View.OnClickListener {
    public UserCenterTipView(Context context) {
        this(context, null);
    }

    public UserCenterTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected abstract void initViews(Context context);

    public abstract void showDefaultError();

    protected void onShow() {
        setVisibility(VISIBLE);
    }

    protected void onHide() {
        setVisibility(INVISIBLE);
    }

    public void onDestroy() {
        setVisibility(GONE);
    }
}
