/*
 * Tests AtUserList.mergeHashtags on a two-user page, with "Ann" (u1) recorded in AtUserCache
 * before each test. With the flag true, the cached recent user leads the result and appears once,
 * although the page also holds u1. With false, the cached user is only removed from the page,
 * leaving u2.
 */
package com.lorrenia.quasato.contentclassify.atuser

import android.app.Application
import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.framework.App
import com.lorrenia.quasato.hashtag.AtUserCache
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AtUserListTest {

    @Before
    fun setUp() {
        // Set before addAtUser so the cache call finds the Robolectric application in
        // App.INSTANCE.
        App.INSTANCE = RuntimeEnvironment.getApplication()
        AtUserCache.addAtUser("Ann", "a.png", "u1")
    }

    private fun page() = listOf<Any>(
            AtUserRecordModel(1, "u1", "Ann", null, "a.png"),
            AtUserRecordModel(2, "u2", "Bob", null, "b.png"))

    /** Recently mentioned users lead the recommended list and are not listed twice. */
    @Test
    fun recentUsersLeadThePageOnce() {
        val merged = AtUserList.mergeHashtags(page(), true)

        assertEquals(listOf("u1", "u2"), merged.map { (it as AtUserRecordModel).id })
        // The merged first entry keeps the name "Ann".
        assertEquals("Ann", (merged[0] as AtUserRecordModel).stageName)
    }

    /** On the last page the recent users are only taken out of it. */
    @Test
    fun lastPageDropsRecentUsers() {
        val merged = AtUserList.mergeHashtags(page(), false)

        assertEquals(listOf("u2"), merged.map { (it as AtUserRecordModel).id })
    }
}
