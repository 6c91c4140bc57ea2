/*
 * Tests the recording cache page under Robolectric against a server that runs once for the whole
 * class, with a user signed in. The first test saves two recordings through RecordingManager, each
 * backed by a temp file of a known size. It builds the page and waits for the rows that load on a
 * background thread, ticks one row and reads the size label. It then taps clear, polls until the
 * list shrinks and checks which files still exist. The second test writes a file into the song
 * cache folder and waits for clearing to remove it.
 */
package com.lorrenia.quasato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Formatter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.utils.FilePathUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The recording cache page lists the user's recordings kept here; clearing deletes only the chosen ones' files. */
@RunWith(RobolectricTestRunner.class)
public class ClearRecordingCacheActivityTest {

    /**
     * One server serves every test here: it starts before any page is built and stops after the
     * last test.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void onlyTheChosenRecordingsFilesAreCleared() throws IOException {
        StartRunner.signIn("mira@example.com", "evening1");
        // The two sizes differ, so the size label shows which row was ticked: 1200 bytes for the
        // morning song, not the 1500 of both files.
        File kept = keep("Evening song", 300);
        File chosen = keep("Morning song", 1200);

        // setup() takes the page through create, start, resume and visible, so its list is
        // attached before the test waits on it.
        ClearRecordingCacheActivity page = Robolectric.buildActivity(ClearRecordingCacheActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_recordings);
        // the page lists the recordings on a background thread
        StartRunner.settleUntil(() -> list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        // newest first: the morning song is the first row
        list.getChildAt(0).findViewById(R.id.cb_view_clear_recording_cache_item).performClick();
        // Formatter gives the expected text with the page's own context, so the label and the
        // expected value are formatted the same way.
        assertEquals(Formatter.formatFileSize(page, 1200),
                ((TextView) page.findViewById(R.id.tv_cache_size)).getText().toString());

        page.findViewById(R.id.tv_clear_cache).performClick();
        // the page deletes the files, then lists the recordings again, each on a background thread
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 1; i++) {
            // Polls at most 100 times, 100 ms each, about 10 s in all; the loop itself never
            // fails, and the asserts below report a timeout.
            StartRunner.settle(100);
        }
        assertFalse(chosen.exists());
        assertTrue(kept.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theCachedSongsAreClearedWhenNoDraftNeedsThem() throws IOException {
        StartRunner.signIn("mira@example.com", "evening1");
        ClearRecordingCacheActivity page = Robolectric.buildActivity(ClearRecordingCacheActivity.class).setup().get();
        // The file is written after the page is built, so clearing must find it in the folder, not
        // in what the page listed at start.
        File song = new File(FilePathUtils.getSongCacheDir(page), "song.m4a");
        Files.write(song.toPath(), new byte[500]);

        page.findViewById(R.id.tv_clear_cache).performClick();
        StartRunner.settleUntil(() -> !song.exists());
        assertFalse(song.exists());
    }

    /**
     * Writes size zero bytes to a new temp file and saves a Recording that points at it. It
     * returns the file so the test can check whether clearing deleted it.
     */
    private static File keep(String title, int size) throws IOException {
        File file = File.createTempFile("recording", ".m4a");
        Files.write(file.toPath(), new byte[size]);
        Recording recording = new Recording();
        recording.setSongName(title);
        recording.setFilePath(file.getPath());
        recording.setRecordingUserId("1001");
        RecordingManager.getInstance().saveRecording(recording);
        return file;
    }
}
