/*
 * Opens the music sheet over a fresh activity and checks it against the room singletons
 * RoomSongManager, PartyMultiChatStreamController and VoiceChatManager. A local server runs for
 * the whole class. Before and after every test, the sheet is released and each singleton is
 * cleared, since their state outlives a test. Tests add songs, open the sheet with open(), click
 * views found by id in the shown Dialog, and then read the singletons or the views. Calls whose
 * effects land later are followed by StartRunner.settle, or by settleUntil when there is a
 * condition to wait for.
 */
package com.lorrenia.ktvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.ktvlib.controller.BackgroundMusicDialog;
import com.lorrenia.ktvlib.controller.PartyMultiChatStreamController;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.audio.media_service.SMVoiceRoomServiceImpl;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.effects.RoomSongManager;
import com.lorrenia.voicechat.VoiceChatManager;
import com.lorrenia.voicex.MusicListActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The party room's background music sheet (BackgroundMusicDialog, hosted here in a plain page): the
 * room's songs (RoomSongManager, whose files come from the server stand-in), its add, delete,
 * play mode, volume and play switch, the last on the room's music player (the voice channel's
 * audio stand-in SMVoiceRoomServiceImpl).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicDialogTest {

    private BackgroundMusicDialog sheet;

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once, before any test, because added songs fetch their files from it.
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /** No room's songs and no room music before each test (another class may leave them) and after it. */
    @Before
    @After
    public void clearRoomMusic() {
        if (sheet != null) {
            // The sheet is let go before the room state it shows is cleared.
            sheet.release();
            sheet = null;
        }
        // Lets pending work from the released sheet or the previous test finish before the
        // singletons reset.
        StartRunner.settle(200);
        RoomSongManager.INSTANCE.release();
        PartyMultiChatStreamController.INSTANCE.stop();
        VoiceChatManager.INSTANCE.reset();
        // Lets the resets' own work finish before the test body or the next test runs.
        StartRunner.settle(100);
    }

    @Test
    public void theSheetListsTheRoomsSongs() {
        addSongs();
        Dialog shown = open();
        // Rows show title, " -" and artist. find searches the whole window because the rows sit
        // inside the RecyclerView.
        assertNotNull("the song rows", find(shown.getWindow().getDecorView(), "Evening Song -The Lanterns"));
        assertNotNull(find(shown.getWindow().getDecorView(), "Blue Hour -Nora Vale"));
        assertEquals(" ( 2 ) ", ((TextView) shown.findViewById(R.id.tv_music_count)).getText().toString());
        // Child 1 of the animator is the song list; child 0 is the empty view.
        assertEquals("the list, not the empty view", 1, ((ViewAnimator) shown.findViewById(R.id.va_music_songs)).getDisplayedChild());
    }

    @Test
    public void aRowWhoseSongIsNotPlayingShowsNoWave() {
        addSongs();
        RecyclerView rows = open().findViewById(R.id.rv_music_songs);
        // Nothing is playing, so the first row's wave bar is GONE.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_wavebar).getVisibility());
    }

    @Test
    public void withNoSongsItsAddButtonOpensTheMusicList() {
        Dialog shown = open();
        assertEquals("the empty view", 0, ((ViewAnimator) shown.findViewById(R.id.va_music_songs)).getDisplayedChild());
        shown.findViewById(R.id.multi_voice_add_song).performClick();
        // The shadow application records started activities; the next one is the music list.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aRowsDeleteAndDeleteAllTakeSongsOutOfTheRoomsList() {
        addSongs();
        Dialog shown = open();
        RecyclerView rows = shown.findViewById(R.id.rv_music_songs);
        // Deletes the first row, song 101.
        rows.getChildAt(0).findViewById(R.id.iv_delete_song).performClick();
        // The delete lands later, so the test waits until one song is left.
        StartRunner.settleUntil(() -> RoomSongManager.INSTANCE.getSongList().size() == 1);
        assertEquals(1, RoomSongManager.INSTANCE.getSongList().size());
        assertEquals("102", RoomSongManager.INSTANCE.getSongList().get(0).id);
        assertEquals(" ( 1 ) ", ((TextView) shown.findViewById(R.id.tv_music_count)).getText().toString());

        shown.findViewById(R.id.iv_music_delete_all).performClick();
        // Delete all empties the list at once, with no wait.
        assertTrue(RoomSongManager.INSTANCE.getSongList().isEmpty());
        assertEquals("the empty view", 0, ((ViewAnimator) shown.findViewById(R.id.va_music_songs)).getDisplayedChild());
    }

    @Test
    public void thePlayModeButtonGoesRoundTheThreeModes() {
        Dialog shown = open();
        TextView mode = shown.findViewById(R.id.tv_play_mode);
        String first = mode.getText().toString();
        StringBuilder seen = new StringBuilder(first);
        // Three clicks, starting from the first mode, come back to it.
        for (int i = 0; i < 3; i++) {
            shown.findViewById(R.id.play_mode_container).performClick();
            seen.append(", ").append(mode.getText());
        }
        assertEquals("three modes, then the first again", first, mode.getText().toString());
        assertTrue(seen.toString(), seen.toString().contains("Repeat all") && seen.toString().contains("Repeat one")
                && seen.toString().contains("Shuffle"));
    }

    @Test
    public void theVolumeButtonsStepTheVolumeAndKeepIt() {
        Dialog shown = open();
        SeekBar volume = shown.findViewById(R.id.sb_music_volume);
        // From 50, each button click steps the volume by 10.
        volume.setProgress(50);
        shown.findViewById(R.id.iv_vol_up).performClick();
        assertEquals(60, volume.getProgress());
        shown.findViewById(R.id.iv_vol_down).performClick();
        shown.findViewById(R.id.iv_vol_down).performClick();
        assertEquals(40, volume.getProgress());
        // Clearing sheet makes open() build a new one and makes the cleanup skip it.
        sheet.release();
        sheet = null;

        // a new sheet shows the kept volume
        Dialog again = open();
        // The volume is kept outside the sheet, so a new sheet starts at 40.
        assertEquals(40, ((SeekBar) again.findViewById(R.id.sb_music_volume)).getProgress());
    }

    @Test
    public void thePlaySwitchPausesAndResumesTheRoomsMusic() {
        RoomBean room = new RoomBean();
        room.id = 77;
        room.chatStreamType = 2;
        // The controller gets the room before the voice manager joins it; room 77 matches the id
        // passed to joinRoom.
        PartyMultiChatStreamController.INSTANCE.initialize(room);
        VoiceChatManager.INSTANCE.joinRoom(1001, 1, 77, null);
        StartRunner.settle(100);
        // The test switches to broadcaster and settles before playing music.
        PartyMultiChatStreamController.INSTANCE.switchToBroadcaster(false);
        StartRunner.settle(100);
        PartyMultiChatStreamController.INSTANCE.playMusic("/sdcard/music/evening_song.mp3");
        // getSessionCount is compared with the player's PLAYING and PAUSED constants.
        assertEquals(SMVoiceRoomServiceImpl.PLAYING, VoiceChatManager.INSTANCE.getSessionCount());

        Dialog shown = open();
        CheckBox play = shown.findViewById(R.id.cb_music_play);
        assertTrue("the switch shows the music playing", play.isChecked());
        // One click pauses both the player and the controller's play state.
        play.performClick();
        assertFalse(play.isChecked());
        assertEquals(SMVoiceRoomServiceImpl.PAUSED, VoiceChatManager.INSTANCE.getSessionCount());
        assertEquals(PartyMultiChatStreamController.PlayState.PAUSE, PartyMultiChatStreamController.INSTANCE.getPlayState());

        // A second click resumes both.
        play.performClick();
        assertEquals(SMVoiceRoomServiceImpl.PLAYING, VoiceChatManager.INSTANCE.getSessionCount());
        assertEquals(PartyMultiChatStreamController.PlayState.PLAYING, PartyMultiChatStreamController.INSTANCE.getPlayState());
    }

    /** Two of the server's songs in the room's list (their files download from the server). */
    private static void addSongs() {
        // Songs are added in order, so the first row is song 101, and 102 remains after deleting
        // it.
        RoomSongManager.INSTANCE.addSong(song("101", "Evening Song", "The Lanterns"));
        RoomSongManager.INSTANCE.addSong(song("102", "Blue Hour", "Nora Vale"));
    }

    private static SongList.Song song(String id, String title, String artist) {
        SongList.Song song = new SongList.Song();
        song.id = id;
        song.title = title;
        song.artist = artist;
        return song;
    }

    /** The sheet, made and shown over a plain page. */
    private Dialog open() {
        // setup() takes the activity to resumed, so the sheet has a live window to show in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sheet = new BackgroundMusicDialog(host);
        sheet.show();
        StartRunner.settle(100);
        // Views are read from the last Dialog shown, whatever object the sheet is.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        return shown;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; returns
     * null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
