/*
 * Checks that the lyric view, once given a lyric and lyric type 2, tells its listener the player
 * of each line as playback time moves into that line, using the player numbers that the lyric
 * lists.
 */
package com.lorrenia.quasato.general.recorder.ui.lyric

import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecordLyricViewTest {

    @Test
    fun aDuetLineGoesToTheSingerThatTheSongNames() {
        val lyric = LyricInfo()
        // Two sentences, from 0 to 4000 and from 4000 to 8000 ms.
        lyric.sentences = listOf(0, 4000).map { LyricInfo.Sentence().apply { start = it; end = it + 4000; text = "line" } }
        lyric.players = listOf(1, 3)
        val heard = mutableListOf<Int>()
        val view = RecordLyricView(RuntimeEnvironment.getApplication())
        view.setLyric(lyric)
        view.setLyricType(2)
        view.setLyricViewPlayerChangeListener(object : RecordLyricView.LyricViewPlayerChangeListener {
            override fun onChange(player: Int) {
                heard.add(player)
            }
        })

        // 1000 lies in the first sentence and 5000 in the second, so each update enters a new line
        // and reports its player: 1, then 3.
        view.updateTime(1000, 0)
        view.updateTime(5000, 0)

        assertEquals(listOf(1, 3), heard)
    }
}
