package com.lorrenia.framework.log.interfaces;

import com.lorrenia.framework.log.source.LogSource;

/**
 * A screen that tells the event logs which page it is and where it was opened from.
 */
public interface LogParamsInterface extends LogSource {

    @Override
    String getCurrentPageName();

    @Override
    String getSourceName();

    @Override
    default String getPageName() {
        return getCurrentPageName();
    }
}
