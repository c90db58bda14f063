package com.tormevex.sdk.reactive.core;

import com.tormevex.sdk.reactive.core.functions.Action;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.reactive.core.functions.Function;
import com.tormevex.sdk.reactive.core.functions.Predicate;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/** A stream of values and its operators: an RxJava observable under the SDK's names. */
public final class Task<T> implements Result<T> {
    private final Observable<T> source;

    private Task(Observable<T> source) {
        this.source = source;
    }

    public static <T> Task<T> create(final TaskSource<T> onSubscribe) {
        return new Task<>(Observable.create((ObservableEmitter<T> emitter) -> onSubscribe.subscribe(new Emitter<T>() {
            @Override
            public void onNext(T value) {
                emitter.onNext(value);
            }

            @Override
            public void onError(Throwable error) {
                emitter.onError(error);
            }

            @Override
            public void onComplete() {
                emitter.onComplete();
            }
        })));
    }

    static <T> Task<T> wrap(Observable<T> source) {
        return new Task<>(source);
    }

    public static <T> Task<T> just(T value) {
        return new Task<>(Observable.just(value));
    }

    public static <T> Task<T> error(Throwable error) {
        return new Task<>(Observable.<T>error(error));
    }

    /** A task that asks the callable for its source at each subscription. */
    public static <T> Task<T> fromCallable(final Callable<? extends Result<? extends T>> supplier) {
        return new Task<>(Observable.defer(supplier));
    }

    public static <T> Task<T> empty() {
        return new Task<>(Observable.<T>empty());
    }

    public Task<T> subscribeOn(Scheduler scheduler) {
        return new Task<>(source.subscribeOn(scheduler));
    }

    public Task<T> observeOn(Scheduler scheduler) {
        return new Task<>(source.observeOn(scheduler));
    }

    public <R> Task<R> map(Function<? super T, ? extends R> mapper) {
        return new Task<>(source.map(mapper));
    }

    public <R> Task<R> flatMap(Function<? super T, ? extends Result<? extends R>> mapper) {
        return new Task<>(source.flatMap(mapper));
    }

    public Task<T> doOnNext(Consumer<? super T> onNext) {
        return new Task<>(source.doOnNext(onNext));
    }

    public Task<T> doOnError(Consumer<? super Throwable> onError) {
        return new Task<>(source.doOnError(onError));
    }

    /** Runs the action once the task ends: completed, failed or disposed. */
    public Task<T> doFinally(Action onFinally) {
        return new Task<>(source.doFinally(onFinally));
    }

    public Task<T> filter(Predicate<? super T> predicate) {
        return new Task<>(source.filter(predicate));
    }

    /** On an error, the value instead, then the end. */
    public Task<T> onErrorReturn(T value) {
        return new Task<>(source.onErrorReturnItem(value));
    }

    public Task<T> onErrorResumeNext(Function<? super Throwable, ? extends Result<? extends T>> next) {
        return new Task<>(source.onErrorResumeNext(next));
    }

    /** Runs the consumer with the subscription before the work starts; what it throws fails the task. */
    public Task<T> doOnSubscribe(Consumer<? super Disposable> onSubscribe) {
        return new Task<>(source.doOnSubscribe(onSubscribe));
    }

    /** Runs the action once the task has ended without error. */
    public Task<T> onSuccess(Action action) {
        return new Task<>(source.doOnComplete(action));
    }

    /** Starts the task; an error goes to the consumer. */
    public Disposable onError(Consumer<? super Throwable> onError) {
        return source.subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), onError);
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
