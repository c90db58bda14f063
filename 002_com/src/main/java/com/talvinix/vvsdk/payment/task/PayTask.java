package com.talvinix.vvsdk.payment.task;

import android.content.Intent;

import com.talvinix.vvsdk.core.PayStatus;
import com.talvinix.vvsdk.payment.listener.PayListener;

/**
 * One payment through another app: its result comes back to the page (an activity result) and
 * ends the task; a game recharge is then reported as a pay status (paid is checked with the server).
 */
public class PayTask {
    /** A way of paying: reads the paying app's answer. */
    public interface Payment {
        void handleActivityResult(PayTask task, int requestCode, int resultCode, Intent data);
    }

    private final PayListener.Callback callback;
    private final Payment payment;
    private final boolean recharge;
    private boolean finished;

    public PayTask(PayListener.Callback callback, Payment payment, boolean recharge) {
        this.callback = callback;
        this.payment = payment;
        this.recharge = recharge;
    }

    public void start() {
        callback.onStart();
    }

    public void finish(int code, String desc) {
        if (finished) {
            return;
        }
        finished = true;
        callback.onResult(desc);
        callback.onFinish(code);
        if (recharge) {
            PayStatus.report(code);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        payment.handleActivityResult(this, requestCode, resultCode, data);
    }
}
