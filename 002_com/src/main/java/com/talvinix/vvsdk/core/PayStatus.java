package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.http.ApiClient;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.rx.android.schedulers.MainThreadScheduler;

/**
 * How a pay page ended, told to the game: 2 cancelled, 0 failed, and 1 (paid, or the page was
 * left) only as the server reports the current order: paid, or else failed.
 */
public final class PayStatus {
    private PayStatus() {
    }

    public static void report(int status) {
        if (status == 2) {
            ResultNotifier.notifyPayCancel();
        } else if (status != 1 || OrderTracker.get() == null) {
            ResultNotifier.notifyPayFailed(status);
        } else {
            ApiClient.getInstance().queryOrder(OrderTracker.get())
                    .observeOn(MainThreadScheduler.mainScheduler())
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean paid) {
                            if (paid) {
                                ResultNotifier.notifyPaySuccess();
                            } else {
                                ResultNotifier.notifyPayFailed(0);
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ResultNotifier.notifyPayFailed(0);
                        }
                    })
                    .subscribe(new ErrorCallback());
        }
    }
}
