package com.tormevex.sdk.reactive.core;

/** What a single task's source hands its one value or its error to. */
public interface SingleTaskEmitter<T> {
    void onSuccess(T value);

    void onError(Throwable error);
}
