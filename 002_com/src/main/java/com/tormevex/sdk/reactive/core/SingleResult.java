package com.tormevex.sdk.reactive.core;

import io.reactivex.SingleSource;

/** A source of one value: RxJava's single source. */
public interface SingleResult<T> extends SingleSource<T> {
}
