/*
 * Checks LyricInfo parsed from timestamped lines: snapping a resume time back to its line's start,
 * the singer per line taken from players, sentence bounds, how much prelude must remain to skip
 * it, and right-to-left detection.
 */
package com.lorrenia.quasato.general.recorder.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LyricInfoRecordTest {

    private static LyricInfo lyric(String... lines) {
        return LyricInfo.parse(Arrays.asList(lines));
    }

    @Test
    public void aResumeSnapsBackToTheStartOfItsLineAndTheSingerOfALineComesFromThePlayers() {
        LyricInfo info = lyric("[00:10.00]one", "[00:14.50]two", "[00:20.00]three");
        info.players = Arrays.asList(1, 2);

        // 16000 falls in the line that starts at 14.50 s, so it snaps to 14500; 5000 comes before
        // the first line at 10000 and returns unchanged.
        assertEquals(14500L, info.getLineStartTime(16000L));
        assertEquals(5000L, info.getLineStartTime(5000L));
        assertEquals(2, info.getPlayerByLine(1));
        // players has two entries, so the third line (index 2) has none of its own and reads as
        // PLAYER_BOTH.
        assertEquals(LyricInfo.PLAYER_BOTH, info.getPlayerByLine(2));
        assertEquals(14500, info.getSmLyricSentBeanList().get(1).getStart());
        // A sentence ends where the next one begins: line two runs from 14500 to 20000.
        assertEquals(20000, info.getSmLyricSentBeanList().get(1).getEnd());
    }

    @Test
    public void thePreludeCanBeSkippedOnlyWhileEnoughOfItIsLeft() {
        LyricInfo info = lyric("[00:12.00]one");

        // The only line starts at 12000; skipping is allowed at 7000 but not at 7001, so at least
        // 5000 ms of prelude must be left.
        assertTrue(info.canSkipPrelude(7000L));
        assertFalse(info.canSkipPrelude(7001L));
    }

    @Test
    public void aLyricInARightToLeftScriptIsMarkedRtl() {
        assertTrue(lyric("[00:01.00]\u0645\u0631\u062d\u0628\u0627").mIsLyricRtl);
        assertFalse(lyric("[00:01.00]hello").mIsLyricRtl);
    }
}
