package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A tip over the user centre (an error, with a way to retry). Showing it again (a tap) runs the
 * retry the owner set; hiding it leaves the space it takes.
 */
public abstract class UserCenterTipView extends LinearLayout implements View.OnClickListener {
    private Runnable onRetry;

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

    public void setOnRetry(Runnable onRetry) {
        this.onRetry = onRetry;
    }

    protected void onShow() {
        if (onRetry != null) {
            onRetry.run();
        }
    }

    protected void onHide() {
        setVisibility(INVISIBLE);
    }

    public void onDestroy() {
        onRetry = null;
    }
}
