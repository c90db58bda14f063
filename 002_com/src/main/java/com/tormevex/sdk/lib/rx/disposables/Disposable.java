package com.tormevex.sdk.lib.rx.disposables;

/** A subscription that can be called off: RxJava's disposable. */
public interface Disposable extends io.reactivex.disposables.Disposable {
}
