package com.talvinix.vvsdk.ui.dialog.tip;

import com.talvinix.vvsdk.ui.dialog.BaseDialog;

/** The player's answer to the exit question. */
public interface ExitDialogListener {
    void onConfirm(BaseDialog dialog);

    void onCancel(BaseDialog dialog);
}
