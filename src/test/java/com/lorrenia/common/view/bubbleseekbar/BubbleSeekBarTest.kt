/*
 * Checks what a BubbleSeekBar's listener hears when the progress is set from code. It should get
 * one change and one final report, both flagged as not from the user, and no action-up.
 */
package com.lorrenia.common.view.bubbleseekbar

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BubbleSeekBarTest {

    @Test
    fun aLevelSetFromCodeIsHeardAsSettledAndNotFromTheUser() {
        val heard = mutableListOf<String>()
        val bar = BubbleSeekBar(RuntimeEnvironment.getApplication())
        bar.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                heard.add("changed $progress $fromUser")
            }

            override fun onProgressActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
                heard.add("up $progress")
            }

            override fun onProgressFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                heard.add("finally $progress $fromUser")
            }
        })

        // 0.7f * 100 gives 70.0f, which both callbacks report as progress 70.
        bar.setProgress(0.7f * 100)

        // The list also fixes the order: the change comes before the final report, and no "up"
        // entry appears.
        assertEquals(listOf("changed 70 false", "finally 70 false"), heard)
    }
}
