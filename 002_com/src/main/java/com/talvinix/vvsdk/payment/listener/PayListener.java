package com.talvinix.vvsdk.payment.listener;

/** Listens to a payment made through another app. */
public final class PayListener {
    private PayListener() {
    }

    /** The payment started, what the paying app said, and how it ended (1 paid, 0 not). */
    public interface Callback {
        void onStart();

        void onResult(String desc);

        void onFinish(int code);
    }
}
