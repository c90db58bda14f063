package com.tormevex.sdk.reactive.core;

/** The work a created task does for each subscriber. */
public interface TaskSource<T> {
    void subscribe(Emitter<T> emitter) throws Exception;
}
