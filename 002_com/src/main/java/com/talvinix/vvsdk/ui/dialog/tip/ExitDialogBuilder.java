/*
 * Collects a message and a listener, then build makes a BaseDialog that back cannot cancel, with
 * the message above an OK and a Cancel button. Each button hands the dialog itself to the
 * listener's matching method. The builder neither shows nor dismisses the dialog: the caller shows
 * it, and the listener decides whether to close it.
 */
package com.talvinix.vvsdk.ui.dialog.tip;

import android.app.Activity;
import android.view.View;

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

    /**
     * setListener must have been called before either button is pressed, because the clicks call
     * the listener directly.
     */
    public BaseDialog build() {
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.addButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(dialog);
            }
        });
        dialog.addButton(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(dialog);
            }
        });
        return dialog;
    }
}
