package com.lorrenia.framework.utils.rx;

import io.reactivex.q;
import io.reactivex.r;
import io.reactivex.s;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RxBus实现
 */
public class RxBus {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile RxBus instance;
    private com.b.b.c_2<Object> relay;
    /**
     * Keyed by the event's exact runtime class, so a newer sticky event replaces the older one of
     * that class.
     */
    private Map<Class<?>, Object> stickyEvents;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        relay.accept(event);
    }

    private RxBus() {
        this.relay = com.b.b.b_2.a().b();
        this.stickyEvents = new ConcurrentHashMap();
    }

    public <T> q<T> toObservable(Class<T> cls) {
        return this.relay.b(cls);
    }

    public void postSticky(Object event) {
        this.stickyEvents.put(event.getClass(), event);
        post(event);
    }

    /**
     * Lookup is by exact class, so a sticky event stored as a subclass is not found under its
     * superclass. The stored event stays until it is removed or cleared.
     */
    public <T> q<T> toObservableSticky(final Class<T> eventType) {
        q<T> observable = this.relay.b(eventType);
        final Object event = this.stickyEvents.get(eventType);
        if (event != null) {
            return observable.d(q.a(new s<T>() {
                @Override
                public void subscribe(r<T> observableEmitter) throws Exception {
                    observableEmitter.a(eventType.cast(event));
                }
            }));
        }
        return observable;
    }

    public void clearStickyEvents() {
        this.stickyEvents.clear();
    }

    public void removeStickyEvent(Class<?> eventType) {
        this.stickyEvents.remove(eventType);
    }
}
