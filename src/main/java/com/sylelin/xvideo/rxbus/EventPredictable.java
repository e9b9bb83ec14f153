/*
 * Passes only objects that are instances of the held class, so subclass instances pass too and
 * null never passes.
 */
package com.sylelin.xvideo.rxbus;

import io.reactivex.functions.Predicate;

/**
 * 该类用于按事件类型过滤对象
 */
public class EventPredictable implements Predicate<Object> {

    private final Class<?> mEventClass;

    public EventPredictable(Class<?> eventClass) {
        this.mEventClass = eventClass;
    }

    @Override
    public boolean test(Object obj) throws Exception {
        return mEventClass.isInstance(obj);
    }

    public Class<?> getEventClass() {
        return mEventClass;
    }
}
