package com.tormevex.sdk.rx.core.disposables;

/** A piece of work that can be called off: RxJava's disposable. */
public interface Disposable extends io.reactivex.disposables.Disposable {
}
