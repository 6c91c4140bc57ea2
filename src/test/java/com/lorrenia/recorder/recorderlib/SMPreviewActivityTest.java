package com.lorrenia.recorder.recorderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.audio.parms.RecordEntry;
import com.lorrenia.quasato.audio.parms.RecordVars;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.recorder.performance.LyricStore;
import com.lorrenia.quasato.publish.edit.EditRecordInfoActivity;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.quasato.publish.upload.UploadManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.recorder.recorderlib.fragment.SaveLocalFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * The preview of a take (SMPreviewActivity): it opens on the take that the recorder hands it, and
 * its save button keeps the take on the device behind the save-locally overlay, whose ring then
 * finishes the save; its post button posts the take and opens the take's post page.
 */
@RunWith(RobolectricTestRunner.class)
public class SMPreviewActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void signOut() {
        UserManager.logout();
        StartRunner.stopServer();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /** A 12 s take of "Blue Hour" as the recorder hands it to the preview (SMPreviewActivity.start). */
    private static Intent take() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview_take");
        dir.mkdirs();
        SMMediaBean media = new SMMediaBean();
        media.song.id = "9102";
        media.song.title = "Blue Hour";
        RecordEntry entry = new RecordEntry();
        entry.setVocalParam(SMSourceParam.build().setPath(new File(dir, "vocal.m4a").getPath()).setStartTime(0).setDuration(12_000L));
        entry.setSourceParam(SMSourceParam.build().setPath(new File(dir, "accompany.mp3").getPath()).setStartTime(0).setDuration(12_000L));
        RecordVars vars = new RecordVars();
        vars.setSongId("9102");
        vars.setMediaType("audio");
        LyricStore.getCache().put("container data", media);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMPreviewActivity.class);
        intent.putExtra("record entry", entry);
        intent.putExtra("record vars", vars);
        intent.putExtra("capture_source", "song");
        return intent;
    }

    private static Recording takeOf(String userId, String songId) {
        List<Recording> recordings = RecordingManager.getInstance().getRecordings(userId);
        for (Recording recording : recordings) {
            if (songId.equals(recording.getSongId())) {
                return recording;
            }
        }
        return null;
    }

    @Test
    public void theSaveButtonKeepsTheTakeBehindTheSaveOverlay() {
        SMPreviewActivity page = Robolectric.buildActivity(SMPreviewActivity.class, take()).setup().get();
        StartRunner.settle(1_000);
        assertFalse(page.isFinishing());

        page.findViewById(R.id.btn_save).performClick();
        StartRunner.settleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("SaveLocalFragment") instanceof SaveLocalFragment
                && takeOf("1001", "9102") != null);
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("SaveLocalFragment") instanceof SaveLocalFragment);
        Recording kept = takeOf("1001", "9102");
        assertNotNull(kept);
        assertEquals("save", kept.getPublishType());
        assertTrue(kept.getInProgress());

        // the overlay's ring runs out (3.5 s) and the save finishes
        StartRunner.settleUntil(() -> !RecordingManager.getInstance().getRecording(kept.getId()).getInProgress() && page.isFinishing());
        assertFalse(RecordingManager.getInstance().getRecording(kept.getId()).getInProgress());
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePostButtonPostsTheTakeAndOpensItsPostPage() throws IOException {
        Intent take = take();
        RecordEntry entry = (RecordEntry) take.getSerializableExtra("record entry");
        Files.write(new File(entry.getVocalParam().getPath()).toPath(), "a sung voice".getBytes());
        SMPreviewActivity page = Robolectric.buildActivity(SMPreviewActivity.class, take).setup().get();
        StartRunner.settle(1_000);

        page.findViewById(R.id.btn_post).performClick();
        // the host's part: the publish service that the page starts is run
        Intent started = StartRunner.nextStartedService(BackgroundService.class);
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        Intent post = null;
        // the app's other starts (as its main page) are passed over
        for (int i = 0; i < 100 && (post == null || !EditRecordInfoActivity.class.getName().equals(post.getComponent().getClassName())); i++) {
            StartRunner.settle(100);
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null) post = next;
        }
        // the publish runs on to its end (its answers come on the main thread, which ends with the
        // test): one left in progress would hold back the next take's publish
        for (int i = 0; i < 100 && UploadManager.getInstance().isUploading(); i++) {
            StartRunner.settle(100);
        }

        // the server made a recording of the take, and the post page opens on it
        JsonArray recordings = StartRunner.server().data().getAsJsonArray("recordings");
        JsonObject made = recordings.get(recordings.size() - 1).getAsJsonObject();
        assertEquals("9102", made.get("song_id").getAsString());
        assertEquals(EditRecordInfoActivity.class.getName(), post.getComponent().getClassName());
        PublishRecordBean record = post.getParcelableExtra("bean");
        assertEquals(made.get("id").getAsString(), record.recordingId);
        assertTrue(page.isFinishing());
    }
}
