package com.tormevex.sdk.reactive.core.functions;

/** Maps a value: RxJava's function. */
public interface Function<T, R> extends io.reactivex.functions.Function<T, R> {
}
