package com.tormevex.sdk.lib.rx;

/** The work a created task does for each subscriber. */
public interface TaskOnSubscribe<T> {
    void subscribe(Emitter<T> emitter) throws Exception;
}
