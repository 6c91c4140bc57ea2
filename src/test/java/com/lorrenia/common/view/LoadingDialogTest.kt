/*
 * Covers two view helpers. The first is a LoadingDialog created in an activity's field
 * initialiser, before onCreate gives the activity a window; it must still show when asked and stop
 * showing after release. The second is a MultiTagTextView, which must put its tags in front of
 * text set later and drop them after clearTags.
 */
package com.lorrenia.common.view

import android.app.Activity
import android.os.Bundle
import com.lorrenia.common.view.tag.DrawableTag
import com.lorrenia.common.view.tag.MultiTagTextView
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoadingDialogTest {

    /** A screen that makes its loading dialog with itself, before it has a window (as the splash screen does). */
    class EarlyActivity : Activity() {
        /**
         * A field initialiser runs in the constructor, before the activity is attached or created,
         * so the dialog is made without a window.
         */
        val loading = LoadingDialog(this)
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun aDialogMadeBeforeTheWindowShowsLaterAndGoesWithRelease() {
        val activity = Robolectric.buildActivity(EarlyActivity::class.java).setup().get()
        activity.loading.show(false)
        assertTrue(activity.loading.isShowing)
        activity.loading.release()
        assertFalse(activity.loading.isShowing)
    }

    @Test
    fun tagsStandBeforeTheTextSetAfterThem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = MultiTagTextView(activity)
        view.addTag(DrawableTag(ColorDrawable(0xFFFF0000.toInt()), 20, 10))
        // refreshTags is called after addTag and before any text is set; the assertion below
        // expects the tag to prefix text assigned afterwards.
        view.refreshTags()
        view.text = "Song"
        // The tag stands as one object replacement character followed by a space, ahead of the
        // text.
        assertEquals("\uFFFC Song", view.text.toString())
        view.clearTags()
        view.text = "Song"
        // After clearTags, newly set text carries no prefix at all.
        assertEquals("Song", view.text.toString())
    }
}
