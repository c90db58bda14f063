package com.tormevex.sdk.reactive.core.functions;

/** Work with no value: RxJava's action. */
public interface Action extends io.reactivex.functions.Action {
}
