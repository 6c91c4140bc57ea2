package com.lorrenia.framework.log.source;

/**
 * Supplies the page and source names that LogRecordBean.obtain copies into a record.
 */
public interface LogSource {

    String getSourceName();

    String getPageName();
}
