/*
 * Wraps one RxJava Single, and each operator returns a new SingleTask around the operator's
 * result, so chaining never changes the wrapped source. create adapts the SDK's emitter interface
 * onto RxJava's SingleEmitter. The other factories and operators call straight through, toTask
 * turns the single into a Task, and subscribing hands the observer to the wrapped Single.
 */
package com.tormevex.sdk.reactive.core;

import com.tormevex.sdk.reactive.core.functions.Action;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.reactive.core.functions.Function;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

/** One value to come, or an error: an RxJava single under the SDK's names. */
public final class SingleTask<T> implements SingleResult<T> {
    private final Single<T> source;

    private SingleTask(Single<T> source) {
        this.source = source;
    }

    public static <T> SingleTask<T> create(final SingleTaskSource<T> onSubscribe) {
        // Nothing runs here: the source's subscribe is called once for each subscriber, and an
        // exception it throws reaches that subscriber as an error.
        return new SingleTask<>(Single.create((SingleEmitter<T> emitter) -> onSubscribe.subscribe(new SingleTaskEmitter<T>() {
            @Override
            public void onSuccess(T value) {
                // Only the first onSuccess or onError reaches the subscriber; later calls have no
                // effect on it.
                emitter.onSuccess(value);
            }

            @Override
            public void onError(Throwable error) {
                emitter.onError(error);
            }
        })));
    }

    public static <T> SingleTask<T> just(T value) {
        return new SingleTask<>(Single.just(value));
    }

    public SingleTask<T> observeOn(Scheduler scheduler) {
        return new SingleTask<>(source.observeOn(scheduler));
    }

    public <R> SingleTask<R> flatMap(Function<? super T, ? extends SingleResult<? extends R>> mapper) {
        // The mapper's single is subscribed only after this one succeeds, and an error from either
        // ends the chain.
        return new SingleTask<>(source.flatMap(mapper));
    }

    public SingleTask<T> doOnSuccess(Consumer<? super T> onSuccess) {
        return new SingleTask<>(source.doOnSuccess(onSuccess));
    }

    public SingleTask<T> doFinally(Action action) {
        return new SingleTask<>(source.doFinally(action));
    }

    /** The value as a task of one value. */
    public Task<T> toTask() {
        // A success becomes one value followed by the end, and an error passes through unchanged.
        return Task.wrap(source.toObservable());
    }

    @Override
    public void subscribe(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }
}
