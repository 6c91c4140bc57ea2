/*
 * Base for presenters that hold a weak reference to their view, a lazily created set of Rx
 * disposables, an optional Intent, and started and resumed flags set by the host's lifecycle
 * callbacks. detachView disposes every subscription added so far and drops the view. After that,
 * getView falls back to the proxy object.
 */
package com.lorrenia.framework.fragment.mvp;

import android.content.Intent;

import com.quavarex.anonymousproxy.AnonymousProxy;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * MVPPresenter
 */

public abstract class BasePresenter<V extends MvpView> {

    /**
     * Weak, so a presenter that outlives its activity doesn't keep the activity from being
     * collected.
     */
    private WeakReference<V> viewRef;
    private CompositeDisposable disposables;
    private Intent intent;

    private boolean started = false;
    private boolean resumed = false;

    private AnonymousProxy<V> viewProxy;

    /**
     * When a view is attached, that view is returned. Otherwise this returns viewProxy.get() from
     * one object that is built from getViewClass() on first need and reused afterwards.
     */
    public V getView() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get();
        } else {
            if (viewProxy == null) {
                viewProxy = new AnonymousProxy<V>(getViewClass());
            }
            return viewProxy.get();
        }
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent2() {
        return intent;
    }

    /**
     * Each call replaces the earlier view reference.
     */
    public void attachView(V view) {
        this.viewRef = new WeakReference<>(view);
    }

    public void detachView(boolean retainInstance) {
        // Subscriptions added so far are disposed before the view reference is cleared.
        disposeAll();
        if (viewRef != null) {
            viewRef.clear();
        }
        viewRef = null;
    }


    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void start4() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isResumed() {
        return resumed;
    }

    protected void addDisposable(Disposable disposable) {
        // Created on first use; because disposeAll sets it to null, the next add starts a fresh
        // CompositeDisposable instead of adding to a disposed one, which would dispose the new
        // item at once.
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable();
        }
        // A null disposable is ignored, though the container is still created.
        if (disposable != null) {
            this.disposables.add(disposable);
        }
    }

    protected void disposeAll() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }


    public abstract Class getViewClass();

}
