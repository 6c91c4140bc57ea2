/*
 * Runs the music picker against the local server in three tests. The first checks the first tab's
 * song list. The second checks that using a song downloads its accompaniment and lyric, hands them
 * to the trimmer, and that the trimmer's result becomes the picker's own result. The third checks
 * that a recreated picker holds one pager and still reaches the trimmer. songs() reads adapter
 * items, row() finds a laid-out row by title, and pagers() counts pager views through the view
 * tree.
 */
package com.quasato.lorrenia.capturelib.pickbgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lorrenia.quasato.StartRunner;
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter;
import com.quasato.lorrenia.capturelib.recordingtrimmer.TrimmerRecordingActivity;
import com.quavarex.lego.LegoAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The music picker (the capture edit page's music button opens it): its tabs are the server's song
 * categories, and the first lists the posted recordings of that category's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class PickBgmActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void thePickerListsTheServersMusicOfItsFirstTab() {
        Activity page = Robolectric.buildActivity(PickBgmActivity.class).setup().get();
        // The songs load from the server, so the test polls until both titles appear in this
        // order.
        StartRunner.settleUntil(() -> "[River Road, Evening Song]".equals(songs(page).toString()));

        assertEquals("[River Road, Evening Song]", songs(page).toString());
    }

    /** The titles of the songs that the picker's first tab lists (none before its list shows). */
    private static List<String> songs(Activity page) {
        // The list sits inside the pager's first page and is null until that page's fragment is
        // shown.
        RecyclerView list = page.findViewById(R.id.vpg_pager).findViewById(R.id.rv_content_capturelib_fragment_bgm_list);
        List<String> songs = new ArrayList<>();
        // The adapter's items can include other models; only SongModel entries add a title, in
        // list order.
        for (Object item : list == null ? new ArrayList<>() : ((LegoAdapter) list.getAdapter()).getItems()) {
            if (item instanceof SongAdapter.SongModel) {
                songs.add(((SongAdapter.SongModel) item).song.title);
            }
        }
        return songs;
    }

    @Test
    public void useDownloadsTheRowsMusicAndTheTrimmedMusicIsThePickersResult() throws Exception {
        // The downloader's service has to be served before the song's files can be fetched.
        StartRunner.serve(FileDownloadService.SeparateProcessService.class);
        Activity page = Robolectric.buildActivity(PickBgmActivity.class).setup().get();
        StartRunner.settleUntil(() -> songs(page).contains("Evening Song"));
        RecyclerView list = page.findViewById(R.id.vpg_pager).findViewById(R.id.rv_content_capturelib_fragment_bgm_list);
        // Having the song among the adapter items does not mean its row is laid out yet, so the
        // test also waits for the row view.
        StartRunner.settleUntil(() -> row(list, "Evening Song") != null);
        row(list, "Evening Song").performClick();
        // Clicking the row reveals its tv_sing button. The test waits until that button is shown
        // before tapping it.
        StartRunner.settleUntil(() -> row(list, "Evening Song").findViewById(R.id.tv_sing).isShown());
        row(list, "Evening Song").findViewById(R.id.tv_sing).performClick();
        Intent trim = null;
        // This polls up to 20 times at 500 ms intervals. If nothing starts in that time, trim
        // stays null and the next assertion fails.
        for (int waited = 0; trim == null && waited < 10_000; waited += 500) {
            StartRunner.settle(500);
            trim = shadowOf(page).getNextStartedActivity();
        }

        assertEquals(TrimmerRecordingActivity.class.getName(), trim.getComponent().getClassName());
        CaptureAudioModel music = trim.getParcelableExtra("key_bgm_model");
        // Both the accompaniment and the lyric are compared byte for byte with the server's media
        // files, read from the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver/media/s1-accompaniment.wav").toPath()),
                Files.readAllBytes(new File(music.getPath()).toPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver/media/s1.lrc").toPath()),
                Files.readAllBytes(new File(music.getLyricPath()).toPath()));
        // This plays the trimmer returning OK with the same model. The picker is then expected to
        // finish, passing that model on as its own result.
        shadowOf(page).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("extra_bgm_result", (Parcelable) music));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        CaptureAudioModel result = shadowOf(page).getResultIntent().getParcelableExtra("extra_bgm_result");
        assertEquals(music.getPath(), result.getPath());
    }

    @Test
    public void aRebuiltPickerShowsOneListWhoseUsedSongStillGoesToTheTrimmer() {
        StartRunner.serve(FileDownloadService.SeparateProcessService.class);
        // recreate() destroys and rebuilds the activity. The pager count then shows whether the
        // rebuild stacked a second picker.
        Activity page = Robolectric.buildActivity(PickBgmActivity.class).setup().recreate().get();
        StartRunner.settleUntil(() -> songs(page).contains("Evening Song"));

        assertEquals(1, pagers(page.getWindow().getDecorView()));
        RecyclerView list = page.findViewById(R.id.vpg_pager).findViewById(R.id.rv_content_capturelib_fragment_bgm_list);
        StartRunner.settleUntil(() -> row(list, "Evening Song") != null);
        row(list, "Evening Song").performClick();
        StartRunner.settleUntil(() -> row(list, "Evening Song").findViewById(R.id.tv_sing).isShown());
        row(list, "Evening Song").findViewById(R.id.tv_sing).performClick();
        List<String> started = new ArrayList<>();
        // Every started component is collected, so the failure message lists what opened instead
        // of the trimmer.
        StartRunner.settleUntil(() -> {
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null) started.add(next.getComponent().getClassName());
            return started.contains(TrimmerRecordingActivity.class.getName());
        });
        assertTrue(started.toString(), started.contains(TrimmerRecordingActivity.class.getName()));
    }

    /** How many music pickers (their tab pagers) this view holds. */
    private static int pagers(View view) {
        // The count includes this view if its id is the pager's, and then recurses into the
        // children. For a non-group view the loop stops at once.
        int count = view.getId() == R.id.vpg_pager ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += pagers(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** The shown row of the song with this title, or null. */
    private static View row(RecyclerView list, String title) {
        // Only rows attached as children are searched, so a song scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView song = row.findViewById(R.id.tv_song);
            // contentEquals compares against any CharSequence, including styled text, by its
            // characters.
            if (song != null && title.contentEquals(song.getText())) {
                return row;
            }
        }
        return null;
    }
}
