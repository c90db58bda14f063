package com.tormevex.sdk.rx.core.functions;

/** A function of the reactive core: RxJava's. */
public interface Function<T, R> extends io.reactivex.functions.Function<T, R> {
}
