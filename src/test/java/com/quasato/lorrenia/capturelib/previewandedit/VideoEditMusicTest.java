/*
 * Builds CaptureEditActivity directly with a CaptureInfo whose video is an empty temp file known
 * to ShadowMediaPlayer. It taps the music name, which should start PickBgmActivity, and then hands
 * the page a picker result through receiveResult instead of running the picker. Because the lyric
 * is loaded off the main thread, the test polls until the lyric view shows. It then checks the
 * name shown and the audio model that the fragment's presenter keeps.
 */
package com.quasato.lorrenia.capturelib.previewandedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.publish.SendService;
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel;
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.pickbgm.PickBgmActivity;
import com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity;
import com.quasato.lorrenia.capturelib.previewandedit.ui.VideoEditFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A filmed capture's edit page: the music picked there (through the picker and its trimmer) becomes
 * the capture's music, with the part that the trimmer chose, and its lyric shows over the video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditMusicTest {

    /**
     * Temporary files for the video, the music and the lyric are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        // One server runs for every test in the class.
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void serveTheSender() {
        // the edit page binds the post sender's service, as the post pages do
        StartRunner.serve(SendService.class);
    }

    /**
     * Creates an empty file and registers it with ShadowMediaPlayer, so a MediaPlayer on that path
     * reports durationMs. The 0 is the preparation delay, so the file is ready at once.
     */
    private File media(String name, int durationMs) throws Exception {
        File file = folder.newFile(name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    @Test
    public void theMusicPickedOnTheEditPageIsTheCapturesWithItsLyric() throws Exception {
        // Only the video info of this capture is filled in below.
        CaptureInfo capture = new CaptureInfo(1L, 1, 1);
        capture.getVideoInfo().setOriginVideoOutputFilePath(media("capture.mp4", 15_000).getAbsolutePath());
        // The stated duration matches the 15 000 ms registered for the file.
        capture.getVideoInfo().setDuration(15_000);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CaptureEditActivity.class)
                .putExtra("extra_capture_info", (Parcelable) capture);
        CaptureEditActivity page = Robolectric.buildActivity(CaptureEditActivity.class, open).setup().get();
        TextView music = page.findViewById(R.id.tv_bgm_name_capturelib_fragment_video_edit);

        music.performClick();
        // The intent the page started is kept so that the result sent back below answers that same
        // request.
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(PickBgmActivity.class.getName(), pick.getComponent().getClassName());
        File lyric = folder.newFile("song.lrc");
        // Both lyric lines, at 30 s and 40 s, fall inside the chosen part that runs from 30 000 to
        // 60 000 ms.
        Files.write(lyric.toPath(), "[00:30.00]First light\n[00:40.00]Second line\n".getBytes(StandardCharsets.UTF_8));
        // The song is registered at 120 000 ms, so the chosen 30 s part lies well inside it.
        CaptureAudioModel picked = new CaptureAudioModel(media("song.m4a", 120_000).getAbsolutePath());
        picked.setName("Evening Song");
        picked.setLyricPath(lyric.getAbsolutePath());
        picked.setSelected(true);
        picked.setStartTime(30_000);
        picked.setEndTime(60_000);
        // The picker's result is delivered as PickBgmActivity would return it, under
        // extra_bgm_result.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_bgm_result", (Parcelable) picked));
        // the lyric is read off the main thread
        StartRunner.settleUntil(() -> page.findViewById(R.id.plv_lyric_capturelib_fragment_video_edit).getVisibility() == View.VISIBLE);

        // The music button's text becomes the picked song's name.
        assertEquals("Evening Song", music.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.plv_lyric_capturelib_fragment_video_edit).getVisibility());
        VideoEditFragment edit = (VideoEditFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_container_capturelib_activity_edit);
        // The presenter's capture info is read back to confirm the pick was stored in the capture,
        // not only shown on screen.
        CaptureAudioModel kept = edit.getPresenter().captureInfo().getVideoInfo().getAudioBGM();
        assertEquals(lyric.getAbsolutePath(), kept.getLyricPath());
        // The start time of 30 000 ms from the trimmer is carried into the capture's music
        // unchanged.
        assertEquals(30_000, kept.getStartTime());
        assertTrue(kept.isSelected());
    }
}
