package com.tormevex.sdk.reactive.core.functions;

/** Takes a value: RxJava's consumer. */
public interface Consumer<T> extends io.reactivex.functions.Consumer<T> {
}
