/*
 * Robolectric tests that open the playlist detail page and the playlist grid against a local
 * server that StartRunner starts once for the class. Each test opens a page, then waits with
 * settleUntil until the server's answer has reached the views or the PlayDataManager queue, and
 * only then asserts. The queue and the player are shared singletons, so each test starts with a
 * cleared queue and ends with the player service stopped. One test changes the server's data in
 * place and puts it back in a finally block.
 */
package com.lorrenia.quasato.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.PlaylistActivity;
import com.lorrenia.quasato.activity.PlaylistSongsActivity;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.QuasaToPlayerService;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.playmanager.PlayManagerActivity;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The playlists' pages: a playlist of songs shows its songs, one of recordings shows and plays them. */
@RunWith(RobolectricTestRunner.class)
public class PlayListDetailTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // The server is started once for all tests here, so data changed by one test is seen by
        // the next unless that test restores it.
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void host() throws Exception {
        // Providers and the player service are set up before any page is opened, since the pages
        // load through them.
        StartRunner.startProviders();
        StartRunner.serve(QuasaToPlayerService.class);
        // the queue that earlier tests played is forgotten
        PlayDataManager.INSTANCE.clear();
    }

    /** What the test played stops: the player would go on calling back into the next test's looper. */
    @After
    public void stopPlayer() {
        PlayerController.getInstance().stopService();
    }

    /**
     * The playlist id travels as the "playlistId" extra; setup() drives the activity through
     * create, start and resume, so its load has begun when this returns.
     */
    private static PlayListDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListDetailActivity.class).putExtra("playlistId", id);
        return Robolectric.buildActivity(PlayListDetailActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals text. A view that is
     * not shown ends the search of its whole subtree, and null means no match.
     */
    private static View shown(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aPlaylistShowsItsRecordingsAndPlaysThem() {
        PlayListDetailActivity page = open("rp1");
        // Waits on the queue's current media as well as the count, because the count can show
        // before the queue has been filled and started.
        StartRunner.settleUntil(() -> "2".equals(page.playListSongNumTv.getText().toString()) && PlayDataManager.INSTANCE.getCurrentMedia() != null);

        assertEquals("Evening picks", page.playListTitleTv.getText().toString());
        assertEquals("2", page.playListSongNumTv.getText().toString());
        // its recordings in the playlist's order; the list plays from its first
        assertEquals("r3", PlayDataManager.INSTANCE.getMediaAt(0).getRecordingId());
        assertEquals("r1", PlayDataManager.INSTANCE.getMediaAt(1).getRecordingId());
        // (r3 is a short tone: by now the player may have gone on to r1)
        assertTrue(java.util.Arrays.asList("r3", "r1").contains(PlayDataManager.INSTANCE.getCurrentMedia().getRecordingId()));
    }

    @Test
    public void aPlaylistThatLoadsShowsNoError() {
        PlayListDetailActivity page = open("rp1");
        // The error view is checked only once the count has arrived; before that it could be
        // hidden merely because nothing had loaded yet.
        StartRunner.settleUntil(() -> "2".equals(page.playListSongNumTv.getText().toString()));

        assertEquals("2", page.playListSongNumTv.getText().toString());
        assertFalse(page.findViewById(R.id.error_loading_view).isShown());
    }

    /**
     * Matches by recording id and returns -1 if the current recording is not in the queue;
     * getCurrentMedia must already be non-null.
     */
    private static int playingAt() {
        for (int i = 0; i < PlayDataManager.INSTANCE.getMediaCount(); i++) {
            if (PlayDataManager.INSTANCE.getMediaAt(i).getRecordingId().equals(PlayDataManager.INSTANCE.getCurrentMedia().getRecordingId())) return i;
        }
        return -1;
    }

    @Test
    public void thePlayersNextAndPreviousButtonsStepForwardAndBack() {
        // Takes the recording_ids of the first recording playlist in the server's live data, so
        // adding r2 makes the opened list three long.
        JsonArray ids = StartRunner.server().data().getAsJsonArray("recording_playlists").get(0).getAsJsonObject().getAsJsonArray("recording_ids");
        ids.add("r2");
        try {
            open("rp1");
            StartRunner.settleUntil(() -> PlayDataManager.INSTANCE.getMediaCount() == 3 && PlayDataManager.INSTANCE.getCurrentMedia() != null);
            PlayManagerActivity player = Robolectric.buildActivity(PlayManagerActivity.class).setup().get();
            StartRunner.settleUntil(() -> player.findViewById(R.id.iv_next) != null);
            // r3, r1, r2: next goes one on, previous one back (the index moves at the tap)
            int at = playingAt();
            player.findViewById(R.id.iv_next).performClick();
            // The modulo expects a wrap: if playback is at index 2 (r2), next goes to 0.
            assertEquals((at + 1) % 3, playingAt());
            player.findViewById(R.id.iv_pre).performClick();
            assertEquals(at, playingAt());
        } finally {
            // Removes the r2 added above even when an assertion fails, so later tests see the
            // server's original playlist.
            ids.remove(ids.size() - 1);
        }
    }

    @Test
    public void aPlaylistCardOpensItsSongs() {
        PlaylistActivity playlists = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        RecyclerView grid = playlists.findViewById(R.id.playlistPullRecycleView);
        StartRunner.settleUntil(() -> shown(grid, "Evening favourites") != null && shown(grid, "2 songs") != null);
        View card = shown(grid, "Evening favourites");
        assertNotNull(shown(grid, "2 songs"));
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();

        // Robolectric records the started intent without launching it, so the songs page is built
        // here from that intent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlaylistSongsActivity songs = Robolectric.buildActivity(PlaylistSongsActivity.class, opened).setup().get();
        View page = songs.getWindow().getDecorView();
        StartRunner.settleUntil(() -> shown(page, "Evening Song") != null && shown(page, "Blue Hour") != null);
        View list = songs.findViewById(R.id.fragmentBasePullRecyclerView);
        assertNotNull(shown(list, "Evening Song"));
        assertNotNull(shown(list, "Blue Hour"));
    }

    @Test
    public void aPlaylistThatIsGoneShowsTheErrorToRetry() {
        PlayListDetailActivity page = open("no-such-list");
        // An id the server does not know, so the load fails and the page shows its error view.
        StartRunner.settleUntil(() -> page.findViewById(R.id.error_loading_view).isShown());

        assertTrue(page.findViewById(R.id.error_loading_view).isShown());
    }
}
