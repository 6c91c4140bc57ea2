/*
 * Checks the save path from the recorder's edit page. A stub activity and a SongRecordInfo
 * carrying a song and a score are passed to navigateToSaved. The test then inspects the local
 * recording store under user 1001, the next activity the page started, and whether the page heard
 * onRelease. The server is started once per class, and each test signs in before it runs.
 */
package com.lorrenia.quasato.tweet.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorrenia.baserecord.callback.RecordActionListener;
import com.lorrenia.framework.route.SongNavigator;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.BaseRecordPreDraftActivity;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * A take saved from the recorder's edit page (SongNavigator.navigateToSaved, which the app module
 * hands to TweetPublisher): the draft is kept under the signed-in user and the draft page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTakeTest {

    /** The edit page's part here: it hears the save's steps. */
    public static class EditPage extends Activity implements RecordActionListener {
        /**
         * Only onRelease sets this flag, and the test asserts it after the save.
         */
        boolean released;

        /**
         * The other callbacks are left empty because the test checks only the release.
         */
        @Override
        public void onVideoPathChanged(String path) {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onRelease() {
            released = true;
        }
    }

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
    public void aSavedTakeIsKeptAsTheUsersDraft() {
        // setup() drives the activity through create, start and resume, so it can start activities
        // that its shadow then records.
        EditPage page = Robolectric.buildActivity(EditPage.class).setup().get();
        SMMediaBean media = new SMMediaBean();
        media.song.id = "102";
        media.song.title = "Blue Hour";
        SongRecordInfo info = new SongRecordInfo();
        info.setMediaInfo(media);
        // The score is given as 18 user sentences out of 20 lyric sentences, so the save runs with
        // a filled score model.
        info.getScoreModel().setLyricSentences(20);
        info.getScoreModel().setUserSentences(18);

        SongNavigator.INSTANCE.navigateToSaved(page, info);

        // Drafts are looked up by the signed-in user's id; get(0) throws if no draft was saved
        // under it.
        List<Recording> drafts = RecordingManager.getInstance().getRecordings("1001");
        assertEquals("102", drafts.get(0).getSongId());
        // getNextStartedActivity returns null if nothing was started, and getComponent would then
        // throw.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(BaseRecordPreDraftActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(page.released);
    }
}
