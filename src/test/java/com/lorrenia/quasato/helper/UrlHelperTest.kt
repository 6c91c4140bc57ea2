/*
 * Checks UrlHelper's contest state: the join row is enabled only while a contest source is set and
 * the contest isn't marked joined. appendSource adds a source parameter to a link that already has
 * a query. The state is held on UrlHelper itself, so both the source and the joined flag are
 * cleared after each test.
 */
package com.lorrenia.quasato.helper

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UrlHelperTest {

    @After
    fun clear() {
        UrlHelper.clearContestSource()
        UrlHelper.resetContestState()
    }

    @Test
    fun joinRowShowsOnlyForAContestNotYetJoined() {
        assertFalse(UrlHelper.isJoinEnabled())

        UrlHelper.contestSource = "contest_12"
        assertTrue(UrlHelper.isJoinEnabled())

        UrlHelper.joinedContest = true
        assertFalse(UrlHelper.isJoinEnabled())

        // resetContestState clears the joined flag but keeps the source, so joining is enabled
        // again; only clearContestSource turns it off.
        UrlHelper.resetContestState()
        assertTrue(UrlHelper.isJoinEnabled())

        UrlHelper.clearContestSource()
        assertFalse(UrlHelper.isJoinEnabled())
    }

    @Test
    fun contestLinksCarryTheSource() {
        // The source is joined with "&" because the link already carries "?id=3".
        assertEquals("https://example.test/contest?id=3&source=banner",
            UrlHelper.appendSource("https://example.test/contest?id=3", "banner"))
    }
}
