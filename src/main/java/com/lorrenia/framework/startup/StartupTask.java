package com.lorrenia.framework.startup;

import com.lorrenia.framework.loader.BaseApplicationLoader;

/**
 * A start-up step that StateManager runs after the application loaders. Its work only applies to
 * the main process: in any other process enabled is false, and the task is expected to finish()
 * without doing its work. Its priority is the state number it reports under.
 */
public abstract class StartupTask extends BaseApplicationLoader {

    protected boolean enabled;

    protected abstract void onExecute();

    public abstract int getPriority();

    @Override
    public int getLoaderType() {
        return getPriority();
    }

    @Override
    protected final void onLoad() {
        enabled = isMainProcess;
        onExecute();
    }

    protected void finish() {
        notifyLoaded();
    }
}
