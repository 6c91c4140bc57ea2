/*
 * Tests the post's music page. Started with an empty key_url and sm_id "1", the page should
 * download the post's accompaniment and lyrics and then start the trimmer with a
 * CaptureAudioModel. The files that model points to must match the server's media files byte for
 * byte. The downloader's separate-process service is registered with StartRunner before the page
 * is built, and the test drains the page's started intents until the trimmer's appears.
 */
package com.lorrenia.quasato.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lorrenia.quasato.StartRunner;
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel;
import com.quasato.lorrenia.capturelib.recordingtrimmer.TrimmerRecordingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The post's music page: it downloads the post's music and lyrics and opens the trimmer on them. */
@RunWith(RobolectricTestRunner.class)
public class BgmDownloadTransparentActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void thePostsMusicAndLyricsOpenTheTrimmer() throws Exception {
        // Registered before the page is built, since the page's download goes through this
        // service.
        StartRunner.serve(FileDownloadService.SeparateProcessService.class);
        Intent start = new Intent().putExtra("key_url", "").putExtra("sm_id", "1");
        Activity page = Robolectric.buildActivity(BgmDownloadTransparentActivity.class, start).setup().get();
        Intent trim = null;
        // Waits up to 10,000 in steps of 500, and each step takes every intent started so far but
        // keeps only the trimmer's. If the trimmer never starts, trim stays null and assertNotNull
        // fails with its message.
        for (int waited = 0; trim == null && waited < 10_000; waited += 500) {
            StartRunner.settle(500);
            // a page that is its task's root also starts the splash, which is passed over
            for (Intent next; trim == null && (next = shadowOf(page).getNextStartedActivity()) != null; ) {
                trim = TrimmerRecordingActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
        }

        assertNotNull("the trimmer did not open", trim);
        // The model's path and lyric path name the downloaded files, and these are compared with
        // the server's own copies.
        CaptureAudioModel music = trim.getParcelableExtra("key_bgm_model");
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver/media/s1-accompaniment.wav").toPath()),
                Files.readAllBytes(new File(music.getPath()).toPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver/media/s1.lrc").toPath()),
                Files.readAllBytes(new File(music.getLyricPath()).toPath()));
    }
}
