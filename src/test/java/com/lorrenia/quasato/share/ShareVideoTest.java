package com.lorrenia.quasato.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.share.model.ShareType;
import com.lorrenia.quasato.share.ui.ShareVideoFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The video share page (no page of the app hosts it; this test does): it downloads the recording's video from the
 * server into the movies folder, then hands that file to the chosen app (Instagram).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theDownloadedVideoIsSavedAndShared() throws Exception {
        // the file provider keeps the folders that it first saw (an earlier test's) in a static cache: it reads this test's
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        StartRunner.serve(FileDownloadService.SeparateProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public folders (Movies) lie in the external storage, which the file provider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File target = new File(ShareFileUtils.getMoviesFilePath("r1") + ".mp4");
        target.delete();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareVideoFragment page = ShareVideoFragment.ShareFragmentFactory.newInstance(ShareType.TYPE_INSTAGRAM.getTypeId(),
                false, StartRunner.server().getAddress() + "/media/r1.wav", "r1", "My song", "Listen", "", "", null, 0);
        host.getSupportFragmentManager().beginTransaction().add(page, "share").commitNow();

        Intent sent = null;
        for (int waited = 0; sent == null && waited < 10_000; waited += 500) {
            StartRunner.settle(500);
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver/media/r1.wav").toPath()), Files.readAllBytes(target.toPath()));
    }
}
