package io.reactivex.internal.operators.flowable;

import com.sylelin.xvideo.rxbus.EventPredictable;

import io.reactivex.functions.Predicate;

/**
 * Own helper of com.sylelin.xvideo.rxbus.EventPublishRelay. It sits in RxJava's package to follow
 * the subscriber chain of RxBus's buffered path (FlowableFromObservable's observer, then the
 * backpressure subscriber of RxBus.toFlowable) down to the EventPredictable filter.
 */
public final class EventFlowableHelper {

    private EventFlowableHelper() {
    }

    /**
     * @return the event class of the EventPredictable filter behind the observer, or null when
     * there is none.
     */
    public static Class<?> getEventClass(Object observer) {
        Object s = observer instanceof FlowableFromObservable.SubscriberObserver
                ? ((FlowableFromObservable.SubscriberObserver<?>) observer).downstream : null;
        while (s != null) {
            if (s instanceof FlowableFilter.FilterSubscriber) {
                Predicate<?> filter = ((FlowableFilter.FilterSubscriber<?>) s).filter;
                return filter instanceof EventPredictable ? ((EventPredictable) filter).getEventClass() : null;
            } else if (s instanceof FlowableOnBackpressureBuffer.BackpressureBufferSubscriber) {
                s = ((FlowableOnBackpressureBuffer.BackpressureBufferSubscriber<?>) s).downstream;
            } else if (s instanceof FlowableOnBackpressureDrop.BackpressureDropSubscriber) {
                s = ((FlowableOnBackpressureDrop.BackpressureDropSubscriber<?>) s).downstream;
            } else if (s instanceof FlowableOnBackpressureLatest.BackpressureLatestSubscriber) {
                s = ((FlowableOnBackpressureLatest.BackpressureLatestSubscriber<?>) s).downstream;
            } else if (s instanceof FlowableOnBackpressureError.BackpressureErrorSubscriber) {
                s = ((FlowableOnBackpressureError.BackpressureErrorSubscriber<?>) s).downstream;
            } else {
                return null;
            }
        }
        return null;
    }
}
