package com.lorrenia.quasato.general.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so queued messages don't keep a finished
 * screen alive. The owner is null in handleMessage once it is gone.
 */
public abstract class WeakActivityHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakActivityHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        handleMessage(msg, owner.get());
    }

    protected abstract void handleMessage(Message msg, T owner);
}
