package io.reactivex.internal.operators.observable;

import com.sylelin.xvideo.rxbus.EventPredictable;

import io.reactivex.functions.Predicate;

/**
 * Own helper of com.sylelin.xvideo.rxbus.EventPublishRelay. It sits in RxJava's package to read
 * the filter of ObservableFilter's observer, which RxBus.register subscribes to the relay.
 */
public final class EventObservableHelper {

    private EventObservableHelper() {
    }

    /**
     * @return the event class of the EventPredictable filter the observer belongs to, or null
     * when the observer is not such a filter.
     */
    public static Class<?> getEventClass(Object observer) {
        if (observer instanceof ObservableFilter.FilterObserver) {
            Predicate<?> filter = ((ObservableFilter.FilterObserver<?>) observer).filter;
            if (filter instanceof EventPredictable) {
                return ((EventPredictable) filter).getEventClass();
            }
        }
        return null;
    }
}
