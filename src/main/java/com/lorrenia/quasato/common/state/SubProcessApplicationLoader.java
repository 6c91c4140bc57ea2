/*
 * A loader of type 3 that does no setup and reports itself loaded as soon as onLoad runs.
 */
package com.lorrenia.quasato.common.state;

import com.lorrenia.framework.loader.BaseApplicationLoader;

public class SubProcessApplicationLoader extends BaseApplicationLoader {

    @Override
    public int getLoaderType() {
        return 3;
    }

    @Override
    protected void onLoad() {
        notifyLoaded();
    }
}
