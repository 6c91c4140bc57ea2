package com.lorrenia.recorder.recorderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity;
import com.lorrenia.quasato.sing.SubLibraryActivity;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.recorder.recorderlib.record.song.presenter.RecordPresenter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/**
 * Singing a song from the library: a song's sing button opens the recorder on it; the recorder
 * fetches the song's files (accompaniment, guide vocal, lyrics) from the server and is then ready
 * to record, or can't record a song that has none.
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
    public void aSongsSingButtonOpensTheRecorderOnTheSong() {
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

        Intent opened = shadowOf(library).getNextStartedActivity();
        assertEquals(MixRecordActivity.class.getName(), opened.getComponent().getClassName());
        SMMediaBean media = opened.getParcelableExtra("container data");
        assertEquals("s2", media.getSongId());
    }

    @Test
    public void theRecorderFetchesTheSongsFilesAndIsReadyToRecord() {
        RecordPresenter presenter = new RecordPresenter();
        presenter.setMediaBean(song("s2"));
        for (int waited = 0; presenter.getRecorder() != RecordState.READY && waited < 10_000; waited += 250) {
            StartRunner.settle(250);
        }

        assertEquals(RecordState.READY, presenter.getRecorder());
        assertTrue(new File(presenter.getRecordInfo().getAudioInfo().getAudioBGM().getPath()).isFile());
        assertEquals("Blue hour falling", presenter.getRecordInfo().getLyricInfo().getInfo().sentences.get(0).text);
    }

    @Test
    public void aSongWithoutItsFilesCantBeRecorded() {
        RecordPresenter presenter = new RecordPresenter();
        presenter.setMediaBean(song("s3"));
        StartRunner.settle(3_000);

        assertEquals(RecordState.INIT, presenter.getRecorder());
    }

    private static SMMediaBean song(String id) {
        SongBean song = new SongBean();
        song.id = id;
        SMMediaBean media = new SMMediaBean();
        media.setMediaType("audio").setSong(song);
        return media;
    }
}
