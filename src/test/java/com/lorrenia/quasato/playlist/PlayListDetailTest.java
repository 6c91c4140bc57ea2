package com.lorrenia.quasato.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.player.QuasaToPlayerService;
import com.lorrenia.quasato.player.playlist.PlayDataManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A playlist of recordings shows the server's playlist and plays it. */
@RunWith(RobolectricTestRunner.class)
public class PlayListDetailTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void host() throws Exception {
        StartRunner.startProviders();
        StartRunner.serve(QuasaToPlayerService.class);
    }

    private static PlayListDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListDetailActivity.class).putExtra("playlistId", id);
        PlayListDetailActivity page = Robolectric.buildActivity(PlayListDetailActivity.class, intent).setup().get();
        StartRunner.settle(1_500);
        return page;
    }

    @Test
    public void aPlaylistShowsItsRecordingsAndPlaysThem() {
        PlayListDetailActivity page = open("rp1");

        assertEquals("Evening picks", page.playListTitleTv.getText().toString());
        assertEquals("2", page.playListSongNumTv.getText().toString());
        // its recordings in the playlist's order; the list plays from its first
        assertEquals("r3", PlayDataManager.INSTANCE.getMediaAt(0).getRecordingId());
        assertEquals("r1", PlayDataManager.INSTANCE.getMediaAt(1).getRecordingId());
        assertEquals("r3", PlayDataManager.INSTANCE.getCurrentMedia().getRecordingId());
    }

    @Test
    public void aPlaylistThatIsGoneShowsTheErrorToRetry() {
        PlayListDetailActivity page = open("no-such-list");

        assertTrue(page.findViewById(R.id.error_loading_view).isShown());
    }
}
