/*
 * Provides an event bus: post and postDelay push objects into one relay, and each register call
 * returns that relay filtered to instances of one class and cast to it. With a positive buffer
 * size the stream goes through a bounded Flowable buffer; otherwise it is the filtered relay
 * itself. singleCall and maybeCall take only the first matching event, and maybeCall also fails
 * after a timeout.
 */
package com.sylelin.xvideo.rxbus;

import android.util.Log;

import com.jakewharton.rxrelay2.Relay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.BackpressureKind;
import io.reactivex.annotations.BackpressureSupport;
import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.annotations.SchedulerSupport;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 该类主要用途是该类实现RxJava版事件总线
 * <p>
 * 使用逻辑:
 * 接受事件的角色必须为观察者, 负责传递事件的角色为被观察者
 */
public class RxBus {

    private static final String TAG = "RxBus";
    private static final int DEFAULT_TIMEOUT_SECONDS = 5;
    /**
     * Built with buffer size 0, so streams from the default bus skip the Flowable path in
     * register.
     */
    private static final RxBus mDefault = new RxBus(0, "Default");

    /**
     * Fed by post and postDelay; every stream from register subscribes to this one relay.
     */
    private final Relay<Object> mRelay;

    /**
     * 如果MaxBufferSize>0, 信号堆积超过最大值
     * 将抛出MissingBackpressureException异常
     */
    private final int mMaxBufferSize;
    private final String mName;

    private RxBus(int maxBufferSize, String name) {
        this.mMaxBufferSize = maxBufferSize;
        this.mName = name;
        this.mRelay = EventPublishRelay.create();
    }

    public static RxBus getDefault() {
        return mDefault;
    }

    public static RxBus create(int maxBufferSize, String name) {
        return new RxBus(maxBufferSize, name);
    }

    @Deprecated
    public static RxBus createBySniper(int maxBufferSize, String name) {
        return new RxBus(maxBufferSize, name);
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "RxBus{" +
                "MaxBufferSize=" + mMaxBufferSize +
                ", Name='" + mName + '\'' +
                '}';
    }

    /**
     * 发送事件
     *
     * @param obj
     */
    public void post(Object obj) {
        // Handed to the relay on the calling thread, so only current subscribers get it and
        // nothing is kept for later ones; a null obj makes the relay throw NullPointerException.
        mRelay.accept(obj);
    }

    /**
     * 延时发送事件
     *
     * @param event
     * @param delay timeUnit:ms
     */
    public void postDelay(final Object event, long delay) {
        // The timer runs on RxJava's computation scheduler, so the event is posted from that
        // thread, and a negative delay counts as zero.
        Observable.timer(delay, TimeUnit.MILLISECONDS).
                subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mRelay.accept(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "Post Delay failed.", throwable);
                    }
                });
    }

    /**
     * 注册监听事件
     *
     * @param eventClass
     * @param <T>
     * @return
     */
    public <T> Observable<T> register(Class<T> eventClass) {
        if (mMaxBufferSize > 0) {
            // toFlowable with BUFFER already puts an unbounded buffer before the filter, so the
            // mMaxBufferSize limit here applies to matching events only.
            return toFlowable(mRelay, BackpressureStrategy.BUFFER)
                    .filter(new EventPredictable(eventClass))
                    .onBackpressureBuffer(mMaxBufferSize)
                    .cast(eventClass)
                    .toObservable();
        }

        // cast cannot fail here, since the filter passes only instances of eventClass.
        return mRelay
                .filter(new EventPredictable(eventClass))
                .cast(eventClass);
    }

    /**
     * 只接收一次事件
     *
     * @param eventClass
     * @param observer
     * @param <T>
     * @return
     */
    public <T> Disposable singleCall(Class<T> eventClass, Consumer<? super T> observer) {
        // Functions.ON_ERROR_MISSING passes any error to RxJavaPlugins.onError, wrapped as
        // OnErrorNotImplementedException.
        return singleCall(eventClass, observer, Functions.ON_ERROR_MISSING);
    }

    public <T> Disposable singleCall(Class<T> eventClass, Consumer<? super T> observer, Consumer<? super Throwable> onError) {
        // firstOrError takes the first matching event and then disposes the upstream, so the
        // consumer runs at most once.
        return register(eventClass)
                .firstOrError()
                .subscribe(observer, onError);
    }

    public <T> void maybeCall(Class<T> eventClass, Consumer<? super T> observer) {
        maybeCall(eventClass, observer, DEFAULT_TIMEOUT_SECONDS);
    }

    public <T> void maybeCall(Class<T> eventClass, Consumer<? super T> observer, int timeoutSeconds) {
        maybeCall(eventClass, observer, Functions.ON_ERROR_MISSING, timeoutSeconds);
    }

    public <T> void maybeCall(Class<T> eventClass, Consumer<? super T> observer, Consumer<? super Throwable> onError) {
        maybeCall(eventClass, observer, onError, DEFAULT_TIMEOUT_SECONDS);
    }

    public <T> void maybeCall(Class<T> eventClass, Consumer<? super T> observer, Consumer<? super Throwable> onError, int timeoutSeconds) {
        // timeout fails with TimeoutException if no matching event arrives within timeoutSeconds,
        // and onError receives it; the Disposable is dropped, so only an event or an error ends
        // the wait.
        register(eventClass)
                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                .firstOrError()
                .toMaybe()
                .subscribe(observer, onError);
    }

    /**
     * 注册监听事件
     *
     * @param eventClass
     * @param isObserveOnMainThread
     * @param <T>
     * @return
     */
    @Deprecated
    public <T> Observable<T> register(Class<T> eventClass, boolean isObserveOnMainThread) {
        return register(eventClass, isObserveOnMainThread, false);
    }

    /**
     * 注册监听事件
     *
     * @param eventClass
     * @param isObserveOnMainThread
     * @param unscheduled
     * @param <T>
     * @return
     */
    public <T> Observable<T> register(Class<T> eventClass, boolean isObserveOnMainThread, boolean unscheduled) {
        Observable<T> observable;
        if (mMaxBufferSize > 0) {
            observable = toFlowable(mRelay, BackpressureStrategy.BUFFER)
                    .filter(new EventPredictable(eventClass))
                    .onBackpressureBuffer(mMaxBufferSize)
                    .cast(eventClass)
                    .toObservable();
        } else {
            observable = mRelay
                    .filter(new EventPredictable(eventClass))
                    .cast(eventClass);
        }

        // With unscheduled true, events arrive on whichever thread posts them.
        if (!unscheduled) {
            if (isObserveOnMainThread) {
                return observable.observeOn(AndroidSchedulers.mainThread());
            } else {
                // subscribeOn only moves the subscription to an io thread, so events still arrive
                // on the posting thread, and events posted before that subscription reaches the
                // relay are missed.
                return observable.subscribeOn(Schedulers.io());
            }
        }
        return observable;
    }

    @BackpressureSupport(BackpressureKind.SPECIAL)
    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.NONE)
    private <T> Flowable<T> toFlowable(Relay<T> relay, BackpressureStrategy strategy) {
        // BUFFER, the only strategy register passes, falls to the default branch and gets an
        // unbounded buffer.
        Flowable<T> f = new EventFlowableFromObservable<>(relay);
        switch (strategy) {
            case DROP:
                return f.onBackpressureDrop();
            case LATEST:
                return f.onBackpressureLatest();
            case MISSING:
                return f;
            case ERROR:
                // onAssembly lets any installed RxJavaPlugins hook see or replace the new
                // operator.
                return RxJavaPlugins.onAssembly(new FlowableOnBackpressureError<>(f));
            default:
                return f.onBackpressureBuffer();
        }
    }

}
