package com.talvinix.vvsdk.ui.dialog.tip;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.dialog.BaseDialog;

/** Builds the dialog that asks whether to exit the game: the question, confirm and cancel. */
public class ExitDialogBuilder {
    private final Activity activity;
    private String message;
    private ExitDialogListener listener;

    public ExitDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public ExitDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ExitDialogBuilder setListener(ExitDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseDialog build() {
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        TextView text = new TextView(activity);
        text.setText(message);
        content.addView(text);
        Button confirm = new Button(activity);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(dialog);
            }
        });
        content.addView(confirm);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(dialog);
            }
        });
        content.addView(cancel);
        dialog.setContentView(content);
        return dialog;
    }
}
