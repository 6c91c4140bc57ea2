package com.lorrenia.quasato.contentclassify.topic.search

import android.app.Application
import com.lorrenia.framework.App
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchHistoryManagerTest {

    @Before
    fun setUp() {
        App.INSTANCE = RuntimeEnvironment.getApplication()
    }

    /** The recent topics keep the five newest searches, newest first, each name once. */
    @Test
    fun recentTopicsKeepTheFiveNewestOnce() {
        for (i in 1..6) {
            SearchHistoryManager.addHistory(SearchHistoryBean("topic$i", i * 1000L))
        }
        // Searching an older topic again moves it to the front instead of adding it twice.
        SearchHistoryManager.addHistory(SearchHistoryBean("topic3", 9000L))

        val names = SearchHistoryManager.getHistory().map { it.name }
        assertEquals(listOf("topic3", "topic6", "topic5", "topic4", "topic2"), names)
    }
}
