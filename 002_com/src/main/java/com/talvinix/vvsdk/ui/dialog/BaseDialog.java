/*
 * Creates a dialog without a title that stays open on outside taps. setMessage builds a vertical
 * column holding the message text and makes it the content, and addButton appends buttons below it
 * in call order.
 */
package com.talvinix.vvsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The SDK's dialogs: no title, kept open on outside taps; a message above its buttons. */
public class BaseDialog extends Dialog {
    private LinearLayout content;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        // Each call replaces the whole content with a new column and drops any buttons added
        // before, so it must come before addButton.
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        TextView text = new TextView(getContext());
        text.setText(message);
        content.addView(text);
        setContentView(content);
    }

    /**
     * setMessage must run first, because content is null until then.
     */
    public void addButton(int text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
    }
}
