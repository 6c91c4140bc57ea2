package com.quasato.lorrenia.capturelib.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.publish.SendService;
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.capture.ui.CaptureFragment;
import com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity;
import com.quasato.lorrenia.capturelib.previewandedit.ui.VideoEditFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Filming a capture from the start, as a person does: the recorder page's capture mode, allowed the
 * camera and microphone, films a section between two taps of its shutter (the camera's frames,
 * encoded into the section's file), and its done button joins the sections into the capture's video
 * and opens the edit page on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmACaptureTest {

    private static final String SHUTTER = "tap:rbtn_record_capturelib_fragment_capture";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void boot() throws Exception {
        StartRunner.boot(folder.getRoot());
        // the edit page binds the post sender's service, as the post pages do
        StartRunner.serve(SendService.class);
    }

    @After
    public void closeThePages() throws Exception {
        // the capture page's camera hands on frames until the page goes: the edit page and the capture
        // page go, so that no camera runs on into the next tests
        StartRunner.perform("back");
        StartRunner.top().finish();
        StartRunner.perform("wait:1");
    }

    @Test
    public void theCapturePageFilmsASectionAndItsEditPageOpensOnIt() throws Exception {
        StartRunner.perform("start:com.lorrenia.quasato.mixrecord.ui.MixRecordActivity?mix_record_type=0&mode=3");
        StartRunner.perform("tap:Allow");
        StartRunner.perform("allow");
        StartRunner.perform(SHUTTER);
        // the person films for five seconds, the shortest capture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StartRunner.perform(SHUTTER);
        Activity edit = StartRunner.perform("tap:iv_done_capturelib_fragment_capture");

        assertEquals(CaptureEditActivity.class, edit.getClass());
        CaptureInfo capture = edit.getIntent().getParcelableExtra("extra_capture_info");
        File section = new File(capture.getVideoInfo().getSegmentList().get(0).getVideoOutputPath());
        MediaExtractor filmed = new MediaExtractor();
        filmed.setDataSource(section.getPath());
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, filmed.getTrackFormat(0).getString(MediaFormat.KEY_MIME));
        assertTrue("the section holds the camera's frames", section.length() > 0);
        File video = new File(capture.getVideoInfo().getOriginVideoOutputFilePath());
        assertArrayEquals(Files.readAllBytes(section.toPath()), Files.readAllBytes(video.toPath()));
        VideoEditFragment page = (VideoEditFragment) ((CaptureEditActivity) edit).getSupportFragmentManager()
                .findFragmentById(R.id.fl_container_capturelib_activity_edit);
        assertEquals(video.getPath(), page.getPresenter().captureInfo().getVideoInfo().getOriginVideoOutputFilePath());
    }

    @Test
    public void theRecorderPagesModeChangeKeepsThePickedProp() throws Exception {
        StartRunner.perform("start:com.lorrenia.quasato.mixrecord.ui.MixRecordActivity?mix_record_type=0&mode=3&key_props_id=7");
        StartRunner.perform("tap:Allow");
        FragmentActivity page = (FragmentActivity) StartRunner.perform("allow");
        CaptureFragment capture = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof CaptureFragment) capture = (CaptureFragment) f;
        }
        // the recorder page hands its shown capture page the mode of the tab picked so
        capture.setBeautyLevel(3);
        assertEquals(7L, capture.getPresenter().propsId());
    }
}
