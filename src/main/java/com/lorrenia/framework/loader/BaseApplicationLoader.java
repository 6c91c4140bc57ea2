package com.lorrenia.framework.loader;

import android.content.Context;

/**
 * One step of application start that StateManager runs in turn. onLoad does the work and must end
 * with notifyLoaded(), at once or later from another thread; a throw from onLoad is reported as
 * this loader's error. getLoaderType() is the state number that the outcome is reported under.
 */
public abstract class BaseApplicationLoader {

    /**
     * Told when a loader is done, so that the next one can start.
     */
    public interface LoadListener {
        void onLoaded(BaseApplicationLoader loader);

        void onLoadError(BaseApplicationLoader loader, Throwable error);
    }

    protected boolean isMainProcess;
    private Context context;
    private LoadListener listener;
    private boolean finished;

    public Context getContext() {
        return context;
    }

    public abstract int getLoaderType();

    protected abstract void onLoad() throws Throwable;

    /**
     * Runs onLoad with the given context. Only the first outcome (loaded or error) is passed on.
     */
    public void load(Context context, boolean isMainProcess, LoadListener listener) {
        this.context = context;
        this.isMainProcess = isMainProcess;
        this.listener = listener;
        try {
            onLoad();
        } catch (Throwable t) {
            LoadListener l = take();
            if (l != null) {
                l.onLoadError(this, t);
            }
        }
    }

    protected void notifyLoaded() {
        LoadListener l = take();
        if (l != null) {
            l.onLoaded(this);
        }
    }

    private synchronized LoadListener take() {
        if (finished) {
            return null;
        }
        finished = true;
        return listener;
    }
}
