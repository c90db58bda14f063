package com.tormevex.sdk.reactive.core.response;

/** A subscription that can be called off (the SDK names it ApiResponse): RxJava's disposable. */
public interface ApiResponse extends io.reactivex.disposables.Disposable {
}
