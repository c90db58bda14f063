/*
 * Keeps at most one spinner dialog, tied to one context. show(activity) switches the owner when a
 * different activity asks, and the dialog is built lazily on the first show. The shared instance
 * starts with no context, so it shows nothing until show(activity) gives it one.
 */
package com.talvinix.vvsdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

/** A spinner over the screen while the SDK waits for the platform. */
public class LoadingDialog {
    private static final LoadingDialog SHARED = new LoadingDialog(null);
    private Context context;
    private BaseDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /** The one shown over whichever screen asks for it. */
    public static LoadingDialog getInstance() {
        return SHARED;
    }

    public void show(Activity activity) {
        // A new activity means the old dialog belongs to another window, so it is dismissed and
        // dropped, and the next show builds one for this activity.
        if (context != activity) {
            release();
            context = activity;
        }
        show();
    }

    public void show() {
        // Does nothing with no context yet or while the activity is finishing, since there is no
        // lasting window to show the spinner over.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog == null) {
            dialog = new BaseDialog(context);
            dialog.setContentView(new ProgressBar(context));
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        dismiss();
        dialog = null;
    }
}
