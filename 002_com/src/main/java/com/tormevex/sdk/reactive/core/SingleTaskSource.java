package com.tormevex.sdk.reactive.core;

/** The work a created single task does for each subscriber. */
public interface SingleTaskSource<T> {
    void subscribe(SingleTaskEmitter<T> emitter) throws Exception;
}
