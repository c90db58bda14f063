package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.support.AppLogger;
import com.tormevex.sdk.reactive.core.functions.Consumer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Ends a chain whose results were handled along the way: an error that reaches it is logged. */
public class ErrorCallback implements Observer<Object>, Consumer<Throwable> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object value) {
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.logError("request failed: " + e);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void accept(Throwable throwable) {
        onError(throwable);
    }
}
