package com.tormevex.sdk.reactive.core.functions;

/** A test of a value: RxJava's predicate. */
public interface Predicate<T> extends io.reactivex.functions.Predicate<T> {
}
