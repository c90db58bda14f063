/*
 * Shows the message from a refused order in an alert over the current activity. Back cannot cancel
 * the alert, so it closes through OK. Its dismiss listener then passes the result's status to
 * ResultNotifier.notifyPayFailed.
 */
package com.talvinix.vvsdk.ui.dialog;

import android.content.DialogInterface;

import com.talvinix.vvsdk.core.ResultNotifier;
import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.http.response.PayOrderResult;

/** Why the platform refused an order; once closed, the game is told the pay failed. */
public class PayErrorDialog {
    private final PayOrderResult result;

    public PayErrorDialog(PayOrderResult result) {
        this.result = result;
    }

    public void display() {
        new android.app.AlertDialog.Builder(AppContextHolder.getActivity())
                .setMessage(result.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on dismissal however the alert was closed, so the failure is
                        // reported whenever the dialog goes away.
                        ResultNotifier.notifyPayFailed(result.getStatus());
                    }
                })
                .show();
    }
}
