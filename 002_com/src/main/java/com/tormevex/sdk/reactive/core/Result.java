package com.tormevex.sdk.reactive.core;

import io.reactivex.ObservableSource;

/** A source of values that a task can subscribe to: RxJava's observable source. */
public interface Result<T> extends ObservableSource<T> {
}
