/*
 * Checks that LogRecordBean.obtain takes its page from a LogSource, whichever of getPageName or
 * getCurrentPageName the source overrides, and takes its source from getSourceName. The assertion
 * on the first source's getCurrentPageName shows that it falls back to getPageName when only
 * getPageName is given.
 */
package com.lorrenia.framework.log;

import static org.junit.Assert.assertEquals;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;

import org.junit.Test;

/**
 * A plain JUnit test; nothing here needs Robolectric.
 */
public class LogSourceTest {

    @Test
    public void aPageIsRecordedUnderTheNameItGivesEitherWay() {
        LogSource byPageName = new LogSource() {
            @Override
            public String getSourceName() {
                return "push";
            }

            @Override
            public String getPageName() {
                return "playdetail";
            }
        };
        LogSource byCurrentPageName = new LogSource() {
            @Override
            public String getSourceName() {
                return "feed";
            }

            @Override
            public String getCurrentPageName() {
                return "profile";
            }
        };

        LogRecordBean first = LogRecordBean.obtain(byPageName);
        LogRecordBean second = LogRecordBean.obtain(byCurrentPageName);

        assertEquals("playdetail", first.getPage());
        assertEquals("playdetail", byPageName.getCurrentPageName());
        assertEquals("profile", second.getPage());
        // The source comes from getSourceName, here "feed".
        assertEquals("feed", second.getSource());
    }
}
