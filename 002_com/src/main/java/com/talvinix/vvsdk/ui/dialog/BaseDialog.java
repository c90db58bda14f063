package com.talvinix.vvsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/** The SDK's dialogs: no title, kept open on outside taps. */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }
}
