/*
 * Listener registry built on android.database.Observable that makes registering tolerant. Null
 * listeners and repeated adds or removes are ignored instead of throwing as the base class does.
 * Both Object-typed overrides cast to EffectListener, so any other type throws ClassCastException.
 */
package com.lorrenia.stvideosdk.core.effect;

import android.database.Observable;

public class FaceObservable extends Observable {

    @Override
    public void registerObserver(Object observer) {
        addListener((EffectListener) observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        removeListener((EffectListener) observer);
    }

    public void addListener(EffectListener listener) {
        if (listener == null) return;
        if (!mObservers.contains(listener)) {
            super.registerObserver(listener);
        }
    }

    public void removeListener(EffectListener listener) {
        if (listener == null) return;
        if (mObservers.contains(listener)) {
            super.unregisterObserver(listener);
        }
    }
}
