package com.tormevex.sdk.reactive.core;

/** What a task's source hands its values to: RxJava's emitter. */
public interface Emitter<T> extends io.reactivex.Emitter<T> {
}
