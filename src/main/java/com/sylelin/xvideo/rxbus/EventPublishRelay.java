package com.sylelin.xvideo.rxbus;

import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.flowable.EventFlowableHelper;
import io.reactivex.internal.operators.observable.EventObservableHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Similar to a {@link io.reactivex.subjects.PublishSubject} but uses the parameterized type to
 * split event classes.
 * <p>
 * It does not retain any items, so {@link Observer}s only see those items accepted while they
 * are subscribed. An item is delivered to the subscribers registered for its exact class.
 *
 * @param <T> the type of event items to emit
 */
public final class EventPublishRelay<T> extends Relay<T> {

    private static final String TAG = "EventPublishRelay";
    private static final PublishDisposable[] EMPTY = new PublishDisposable[0];
    /**
     * Keyed by event class. Each value is a copy-on-write array that is swapped with
     * compareAndSet. A dispatch that is already iterating an old array is not affected by later
     * adds or removes.
     */
    private final Map<Class<?>, AtomicReference<PublishDisposable<T>[]>> subscribers;

    /**
     * Creates an EventPublishRelay.
     *
     * @return the created EventPublishRelay instance
     */
    public static <T> EventPublishRelay<T> create() {
        return new EventPublishRelay<>();
    }

    /**
     * Constructs an EventPublishRelay without subscribers.
     */
    private EventPublishRelay() {
        this.subscribers = new ConcurrentHashMap<>();
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        PublishDisposable<T> ps = new PublishDisposable<>(t, this);
        // onSubscribe runs before add, so the observer may dispose while inside it. That dispose
        // finds nothing to remove, so the check after add removes it.
        t.onSubscribe(ps);
        add(getEventClass(t), ps);
        if (ps.isDisposed()) {
            remove(ps);
        }
    }

    /**
     * Tries to add the given subscriber to the subscribers of the event class atomically.
     *
     * @param event the event class the subscriber listens to
     * @param ps    the subscriber to add
     */
    private void add(Class<?> event, PublishDisposable<T> ps) {
        AtomicReference<PublishDisposable<T>[]> outer = subscribers.get(event);
        if (outer == null) {
            // Double-checked under the map lock so two first subscribers for one class cannot each
            // install a reference and lose one of them.
            synchronized (subscribers) {
                outer = subscribers.get(event);
                if (outer == null) {
                    outer = new AtomicReference<>(EMPTY);
                    subscribers.put(event, outer);
                }
            }
        }
        add(outer, ps);

    }

    /**
     * Tries to add the given subscriber to the subscribers atomically.
     *
     * @param outer the subscribers that registed the events
     * @param ps    the subscriber to add
     */
    private void add(AtomicReference<PublishDisposable<T>[]> outer, PublishDisposable<T> ps) {
        // Retry until no concurrent add or remove changed the array between the read and the swap.
        for (; ; ) {
            PublishDisposable<T>[] a = outer.get();
            int len = a.length;
            @SuppressWarnings("unchecked")
            PublishDisposable<T>[] b = new PublishDisposable[len + 1];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = ps;
            if (outer.compareAndSet(a, b)) {
                return;
            }
        }
    }

    /**
     * Atomically removes the given subscriber if it is subscribed to the subscribers.
     *
     * @param ps the subscriber to remove
     */
    void remove(PublishDisposable<T> ps) {
        // Map entries are only ever added, so a subscriber registered through add still finds its
        // reference here.
        remove(subscribers.get(getEventClass(ps.actual)), ps);
    }

    /**
     * Atomically removes the given subscriber if it is subscribed to the subscribers.
     *
     * @param outer the subscribers that registed the events
     * @param ps    the subscriber to remove
     */
    private void remove(AtomicReference<PublishDisposable<T>[]> outer, PublishDisposable<T> ps) {
        for (; ; ) {
            PublishDisposable<T>[] a = outer.get();
            int len = a.length;
            // An empty array or an absent subscriber is a no-op, so repeated removal is harmless.
            if (len == 0) {
                return;
            }

            int j = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishDisposable<T>[] b;

            // Removing the last subscriber reuses the shared EMPTY array instead of allocating a
            // zero-length one.
            if (len == 1) {
                b = EMPTY;
            } else {
                b = new PublishDisposable[len - 1];
                System.arraycopy(a, 0, b, 0, j);
                // Example: len 4, j 1 copies a[0] and then a[2..3] into b[1..2].
                System.arraycopy(a, j + 1, b, j, len - j - 1);
            }
            if (outer.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @Override
    public void accept(T t) {
        if (t == null) {
            throw new NullPointerException("value == null");
        }
        // Dispatch uses the exact runtime class, so an event reaches only subscribers registered
        // for that class, not those registered for a superclass.
        AtomicReference<PublishDisposable<T>[]> outer = subscribers.get(t.getClass());
        if (outer != null) {
            // Iterates the snapshot taken here. Subscribers added during this loop miss the item.
            for (PublishDisposable<T> ps : outer.get()) {
                ps.onNext(t);
            }
        }
    }

    @Override
    public boolean hasObservers() {
        // True while any event class still has at least one subscriber.
        for (AtomicReference<PublishDisposable<T>[]> outer : subscribers.values()) {
            if (outer.get().length != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The boolean state is true once disposed.
     */
    static final class PublishDisposable<T> extends AtomicBoolean implements Disposable {

        private static final long serialVersionUID = 3562861878281475070L;
        final Observer<? super T> actual;
        final EventPublishRelay<T> parent;

        PublishDisposable(Observer<? super T> actual, EventPublishRelay<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        void onNext(T t) {
            // Skips subscribers disposed after the snapshot in accept was taken.
            if (!get()) {
                actual.onNext(t);
            }
        }

        @Override
        public void dispose() {
            // Only the first dispose removes, so dispose is idempotent.
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }

    /**
     * Get the event class.
     *
     * @param t The current observer
     * @param   <T>       current Observable Class
     * @return  the specified event class
     */
    public <T> Class<?> getEventClass(Observer<? super T> t) {
        // Tries the Observable helper first and falls back to the Flowable helper when it gives
        // null.
        Class<?> eventClass = EventObservableHelper.getEventClass(t);
        if (eventClass == null) {
            return EventFlowableHelper.getEventClass(t);
        }
        return eventClass;
    }
}
