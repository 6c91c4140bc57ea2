package com.lorrenia.framework.log.source;

/**
 * Supplies the page and source names that LogRecordBean.obtain copies into a record. A page names
 * itself under either name (getPageName or getCurrentPageName); the other one answers the same.
 */
public interface LogSource {

    String getSourceName();

    default String getPageName() {
        return getCurrentPageName();
    }

    default String getCurrentPageName() {
        return getPageName();
    }
}
