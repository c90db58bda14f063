/*
 * Inflates a remittance-details panel and fills its account, service and card-number text views
 * with fixed strings. A tap on the back area hides the panel and notifies an optional
 * DismissCallback.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvinix.vvsdk.support.ResourceUtils;

public class RemittanceInfoView extends LinearLayout implements View.OnClickListener
{
    public RemittanceInfoView(Context context)
    {
        this(context, null);
    }

    public RemittanceInfoView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RemittanceInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "ml_view_remittance_info"), this);
            initViews();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Set through setCallback. When it is null, hide only changes the visibility.
     */
    private DismissCallback callback;

    /**
     * Called from the three-argument constructor only outside edit mode. The texts are constants
     * set here and are not read from any data.
     */
    protected void initViews()
    {
        backArea = findViewById(ResourceUtils.getId("lyt_backArea"));
        backArea.setOnClickListener(this);
        TextView serviceQQ = (TextView) findViewById(ResourceUtils.getId("tv_serviceQQ"));
        TextView cardNum = (TextView) findViewById(ResourceUtils.getId("tv_cardNum"));
        TextView account = (TextView) findViewById(ResourceUtils.getId("tv_account"));
        account.setText("张三");
        serviceQQ.setText("QQ 123456789");
        cardNum.setText("0000 0000 0000 0000 000");
    }

    private View backArea;

    @Override
    public void onClick(View v)
    {
        hide();
    }

    /**
     * Sets the panel to GONE and then calls onDismiss if a callback is set. onClick calls it for
     * backArea, the only view this listener is attached to.
     */
    public void hide()
    {
        setVisibility(GONE);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Only makes the panel visible again. No callback fires on show.
     */
    public void show()
    {
        setVisibility(VISIBLE);
    }

    public interface DismissCallback
    {
        void onDismiss();
    }

    public void setCallback(DismissCallback callback)
    {
        this.callback = callback;
    }
}
