/*
 * Checks that a song response parsed from JSON resolves its lyric file from the song cache folder
 * and carries the duet singers per lyric line, the chorus rule, the free-style flag and the
 * loudness. The lyric file is written before parsing because getLyricInfo looks it up by the
 * JSON's lyrics_file_name.
 */
package com.quasato.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.utils.FilePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetUserSongResponseTest {

    @Test
    public void theDownloadedLyricCarriesTheDuetSingersOfTheSong() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The name must match lyrics_file_name in the JSON, or the response would point at a file
        // that is not there.
        File lrc = new File(FilePathUtils.getSongCacheDir(context), "s1.lrc");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            // There are two timed lines, paired with player_list [1,2].
            out.write("[00:05.00]a\n[00:09.00]b\n".getBytes(StandardCharsets.UTF_8));
        }
        GetUserSongResponse response = GetUserSongResponse.fromJsonString("{\"lyrics_file_name\":\"s1.lrc\","
                + "\"chorus_rule_id\":7,\"player_list\":[1,2],\"is_free_style\":true,"
                + "\"instrumental\":{\"loudness_params\":{\"loudness\":-12.5}}}");

        LyricInfo info = response.getLyricInfo(context);

        assertEquals(lrc.getAbsolutePath(), info.localPath);
        assertEquals(2, info.getPlayerByLine(1));
        assertEquals(7L, response.getChorusRuleId());
        assertTrue(response.isFreeStyle());
        assertEquals(-12.5, response.getInstrumental().getLoudnessParams().getLoudness(), 0.0);
        // The JSON has no notes field, so no notes are expected.
        assertNull(response.getNotes(context));
    }
}
