/*
 * Relays messages among party fragments and to the hosting activity. Events from the listener
 * interface and the send helpers are packed into a new Message and handed straight to the activity
 * if it is still alive. Fragment-to-fragment traffic goes through a main-looper Handler:
 * postToOthers reaches every registered fragment except the sender, while broadcast calls each
 * fragment synchronously and then again on the main thread. release should be the last call, since
 * it drops the handler and its pending posts and empties the listener list.
 */
package com.lorrenia.ktvlib.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrenia.ktvlib.KtvBaseActivity;
import com.lorrenia.ktvlib.fragment.PartyFragment2;
import com.lorrenia.ktvlib.listener.PartyEventListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageDispatcher implements PartyEventListener {
    /**
     * Held weakly so the dispatcher does not keep the activity alive; forwards are dropped
     * silently once it has been collected.
     */
    private final WeakReference<KtvBaseActivity> target;
    /**
     * Copy-on-write, so each loop iterates a snapshot and fragments may add or remove themselves
     * during delivery without a ConcurrentModificationException; null entries can be added and are
     * skipped by every loop.
     */
    private CopyOnWriteArrayList<PartyFragment2> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so posted deliveries run on the UI thread whatever thread posts
     * them; release sets it to null, after which postToOthers and broadcast do nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public MessageDispatcher(KtvBaseActivity target) {
        this.target = new WeakReference<>(target);
    }

    public Handler getHandler() {
        return handler;
    }

    public void addListener(PartyFragment2 listener) {
        listeners.add(listener);
    }

    public void removeListener(PartyFragment2 listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void postToOthers(final PartyFragment2 source, final Message msg) {
        if (handler != null && listeners != null && !listeners.isEmpty()) {
            handler.post(() -> notifyOthers(source, msg));
        }
    }

    private void notifyOthers(PartyFragment2 source, Message msg) {
        // Checked again at run time because clearListeners may run between the post and this call.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (PartyFragment2 listener : listeners) {
            if (listener == null) {
                continue;
            }
            // Identity comparison, so only the exact sending instance is skipped.
            if (listener != source) {
                listener.onHostMessage(msg);
            }
        }
    }

    public void broadcast(final Message msg) {
        // Fields copied to locals so the null check and the later post use the same handler even
        // if release nulls the field in between.
        Handler handler = this.handler;
        CopyOnWriteArrayList<PartyFragment2> listeners = this.listeners;
        if (handler != null && listeners != null && !listeners.isEmpty()) {
            for (PartyFragment2 listener : listeners) {
                if (listener != null) {
                    // Runs synchronously on the caller's thread; onHostMessage for the same
                    // message follows later on the main thread.
                    listener.handleMessage(msg);
                }
            }
            handler.post(() -> deliverToAll(listeners, msg));
        }
    }

    private static void deliverToAll(CopyOnWriteArrayList<PartyFragment2> listeners, Message msg) {
        for (PartyFragment2 listener : listeners) {
            if (listener != null) {
                listener.onHostMessage(msg);
            }
        }
    }

    public void forwardToTarget(Message message) {
        KtvBaseActivity target = this.target.get();
        if (target != null) {
            target.dispatchMessage(message);
        }
    }

    public void sendWhat(int what) {
        dispatch(what, 0, 0, null);
    }

    public void sendWithObject(int what, Object object) {
        dispatch(what, 0, 0, object);
    }

    public void sendWithArg(int what, int arg1, Object object) {
        dispatch(what, arg1, 0, object);
    }

    public void dispatch(int what, int arg1, int arg2, Object object) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = object;
        forwardToTarget(msg);
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        clearListeners();
    }

    @Override
    public void onEvent(int event, Object object) {
        sendWithObject(event, object);
    }

    @Override
    public void onEvent(int event, int arg, Object object) {
        sendWithArg(event, arg, object);
    }
}
