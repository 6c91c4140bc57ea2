/*
 * Process-wide event bus in which post pushes any object into one relay and subscribers pick
 * events by type. Sticky posts also keep the latest event for each exact runtime class, so a later
 * subscriber can still receive it.
 */
package com.lorrenia.framework.utils.rx;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RxBus实现
 */
public class RxBus {
    public static final RxBus instance = new RxBus();
    private Relay<Object> relay;
    private Map<Class<?>, Object> stickyEvents;

    public static RxBus getInstance() {
        return instance;
    }

    /**
     * The same bus as getInstance, under the name that part of the app calls it by.
     */
    public static RxBus getDefault() {
        return getInstance();
    }

    public void post(Object event) {
        relay.accept(event);
    }

    private RxBus() {
        // A relay never terminates, so a subscriber's stream stays open. toSerialized serializes
        // emissions so that post can be called from several threads. PublishRelay delivers only
        // the events posted after a subscriber subscribes.
        this.relay = PublishRelay.create().toSerialized();
        this.stickyEvents = new ConcurrentHashMap();
    }

    /**
     * ofType filters by instanceof, so subscribing to a supertype also receives events of its
     * subclasses.
     */
    public <T> Observable<T> toObservable(Class<T> cls) {
        return this.relay.ofType(cls);
    }

    public void postSticky(Object event) {
        this.stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> Observable<T> toObservableSticky(final Class<T> eventType) {
        Observable<T> observable = this.relay.ofType(eventType);
        // The sticky map is keyed by exact class and is read now, when this method runs, not at
        // subscription. An event posted sticky after this call arrives only through the live
        // relay.
        final Object event = this.stickyEvents.get(eventType);
        if (event != null) {
            return observable.mergeWith(Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> observableEmitter) throws Exception {
                    observableEmitter.onNext(eventType.cast(event));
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
