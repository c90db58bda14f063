/*
 * Builds a dialog with a message and an OK button; pressing OK dismisses it and then runs the
 * action its constructor chose. One constructor shows the feature flags' title and content and
 * then calls SdkConfig.initialize. The other shows a real-name result and marks the session as
 * verified only when certified is true.
 */
package com.talvinix.vvsdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.talvinix.vvsdk.core.SdkConfig;
import com.talvinix.vvsdk.http.config.GameSettings;
import com.talvinix.vvsdk.session.SdkSession;

/**
 * A message the player confirms: the platform's message after set-up (the game goes on once it
 * is confirmed), or that the player's real name was verified.
 */
public class ConfirmDialog extends BaseDialog {
    private ConfirmDialog(Context context, String text, final Runnable onConfirm) {
        super(context);
        // Back cannot close it and BaseDialog already ignores outside taps, so the player can
        // close it only with OK, which runs the action.
        setCancelable(false);
        setMessage(text);
        addButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm.run();
            }
        });
    }

    public ConfirmDialog(Context context, GameSettings.FeatureFlags flags) {
        this(context, flags.getTitle() + "\n" + flags.getContent(), new Runnable() {
            @Override
            public void run() {
                SdkConfig.initialize();
            }
        });
    }

    /**
     * With certified false, OK only closes the dialog and the session is left unchanged.
     */
    public ConfirmDialog(Context context, final boolean certified) {
        this(context, certified ? "实名认证成功" : "实名认证未完成", new Runnable() {
            @Override
            public void run() {
                if (certified) {
                    SdkSession.getInstance().markRealNameVerified();
                }
            }
        });
    }
}
