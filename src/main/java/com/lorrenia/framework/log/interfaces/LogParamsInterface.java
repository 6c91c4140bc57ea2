package com.lorrenia.framework.log.interfaces;

/**
 * A screen that tells the event logs which page it is and where it was opened from.
 */
public interface LogParamsInterface {

    String getCurrentPageName();

    String getSourceName();

    default String getPageName() {
        return getCurrentPageName();
    }
}
