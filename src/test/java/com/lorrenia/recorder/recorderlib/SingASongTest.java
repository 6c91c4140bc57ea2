package com.lorrenia.recorder.recorderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity;
import com.lorrenia.quasato.sing.SubLibraryActivity;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.recorder.recorderlib.preview.ui.SongEditActivity;
import com.lorrenia.recorder.recorderlib.record.fragment.SongRecordFragment;
import com.lorrenia.recorder.recorderlib.record.song.presenter.RecordPresenter;
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * Singing a song from the library: a song's sing button opens the recorder page on it; the recorder
 * fetches the song's files (accompaniment, guide vocal, lyrics) from the server and is then ready
 * to record; a take counts down, records the singer (the audio engine's stand-in records what the
 * microphone gives, silence here) and its finish opens the edit page with the take, whose publish
 * the server keeps for the singer; a song that has no files can't be recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SingASongTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void aSongIsSungFromItsSingButtonAndItsTakeIsPublished() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UrlRouter.INSTANCE.openUrl(from, DeepLinks.getSingMySongUrl()));
        SubLibraryActivity library = Robolectric.buildActivity(SubLibraryActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = library.findViewById(com.lorrenia.quasato.R.id.rcc_list);
        View sing = null;
        // the songs come with the server's answer, which may take a while on a busy machine
        for (int waited = 0; sing == null && waited < 10_000; waited += 250) {
            StartRunner.settle(250);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; sing == null && i < list.getChildCount(); i++) {
                sing = list.getChildAt(i).findViewById(com.lorrenia.quasato.R.id.btn_sing);
            }
        }
        sing.performClick();
        MixRecordActivity page = Robolectric.buildActivity(MixRecordActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        RecordPresenter recorder = recorderOf(page);
        for (int waited = 0; recorder.getRecorder() != RecordState.READY && waited < 10_000; waited += 250) {
            StartRunner.settle(250);
        }
        assertEquals("102", recorder.getRecordInfo().getMediaInfo().getSongId());

        // the record button counts down, then the take runs; the singer sings for 30 seconds
        page.findViewById(R.id.rbtn_record_recorder_song_fragment_song_record).performClick();
        for (int waited = 0; recorder.getPositionMillis() == 0 && waited < 10_000; waited += 250) {
            StartRunner.settle(250);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StartRunner.settle(500);
        page.findViewById(R.id.iv_done_recorder_song_fragment_song_record).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StartRunner.settleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(SongEditActivity.class.getName(), edit.getComponent().getClassName());
        SongRecordInfo take = edit.getParcelableExtra("extra_capture_info");
        assertTrue(take.getAudioInfo().getAudioVocal().getEndTime() >= 30_000);
        // the voice: 30 seconds and more of the microphone's 16-bit sound, silence here
        long voice = new File(take.getAudioInfo().getAudioVocal().getPath()).length();
        assertTrue(voice > 44 + 30 * 8_000 * 2);

        SongEditActivity editPage = Robolectric.buildActivity(SongEditActivity.class, edit).setup().get();
        editPage.findViewById(R.id.tv_publish_recorderlib_fragment_song_edit).performClick();
        // the host's part: the publish service that the page starts is run
        Intent started = StartRunner.nextStartedService(BackgroundService.class);
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        JsonArray recordings = StartRunner.server().data().getAsJsonArray("recordings");
        JsonObject published = recordings.get(recordings.size() - 1).getAsJsonObject();
        for (int i = 0; i < 100 && !published.has("media_size"); i++) {
            StartRunner.settle(100);
            published = recordings.get(recordings.size() - 1).getAsJsonObject();
        }
        assertEquals("1001", published.get("user_id").getAsString());
        assertEquals("102", published.get("song_id").getAsString());
        // the take's file: its voice, as the composer's stand-in leaves it
        assertEquals(voice, published.get("media_size").getAsLong());
    }

    @Test
    public void theRecorderFetchesTheSongsFilesAndIsReadyToRecord() {
        RecordPresenter presenter = new RecordPresenter();
        presenter.setMediaBean(song("102"));
        for (int waited = 0; presenter.getRecorder() != RecordState.READY && waited < 10_000; waited += 250) {
            StartRunner.settle(250);
        }

        assertEquals(RecordState.READY, presenter.getRecorder());
        assertTrue(new File(presenter.getRecordInfo().getAudioInfo().getAudioBGM().getPath()).isFile());
        assertEquals("Blue hour falling", presenter.getRecordInfo().getLyricInfo().getInfo().sentences.get(0).text);
    }

    @Test
    public void aSongWithoutItsFilesCantBeRecorded() {
        // as the song's sing button opens it (RecorderProvider)
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MixRecordActivity.Launcher.start(from, "1", song("103"), null);
        MixRecordActivity page = Robolectric.buildActivity(MixRecordActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        StartRunner.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        assertEquals(RecordState.INIT, recorderOf(page).getRecorder());
        // the page says that it can't record, and closes with its button
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.settleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    private static RecordPresenter recorderOf(MixRecordActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SongRecordFragment) {
                return ((SongRecordFragment) fragment).getPresenter();
            }
        }
        throw new AssertionError("no recorder on the page");
    }

    private static SMMediaBean song(String id) {
        SongBean song = new SongBean();
        song.id = id;
        SMMediaBean media = new SMMediaBean();
        media.setMediaType("audio").setSong(song);
        return media;
    }
}
