package com.lorrenia.framework.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that may be added or removed while they are being told something: an iterator goes
 * over the listeners as they were when it was made, skipping any removed since, and its next()
 * gives null at the end. A listener is held once.
 */
public class ListenerList<T> {

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public boolean add(T listener) {
        return listener != null && listeners.addIfAbsent(listener);
    }

    public boolean remove(T listener) {
        return listeners.remove(listener);
    }

    public ListenerIterator<T> iterator() {
        return new ListenerIterator<>(this);
    }

    public static class ListenerIterator<T> {
        private final ListenerList<T> owner;
        private final Iterator<T> snapshot;

        private ListenerIterator(ListenerList<T> owner) {
            this.owner = owner;
            this.snapshot = owner.listeners.iterator();
        }

        /** The next listener still in the list, or null when there is none. */
        public T next() {
            while (snapshot.hasNext()) {
                T listener = snapshot.next();
                if (owner.listeners.contains(listener)) {
                    return listener;
                }
            }
            return null;
        }
    }
}
