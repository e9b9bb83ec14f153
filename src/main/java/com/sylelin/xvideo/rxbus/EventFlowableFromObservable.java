package com.sylelin.xvideo.rxbus;

import org.reactivestreams.Subscriber;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.internal.operators.flowable.FlowableFromObservable;

/**
 * Flowable view of the relay for RxBus's buffered path. It subscribes the relay through RxJava's
 * FlowableFromObservable, whose observer EventFlowableHelper knows how to follow down to the
 * event filter.
 */
public class EventFlowableFromObservable<T> extends Flowable<T> {
    private final Observable<T> upstream;

    public EventFlowableFromObservable(Observable<T> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        new FlowableFromObservable<>(upstream).subscribe(s);
    }
}
