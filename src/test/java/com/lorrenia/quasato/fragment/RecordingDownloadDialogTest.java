/*
 * Checks that the download dialog fetches a file from the server that StartRunner starts, writes
 * it to the given path, reports only finish and then removes itself. The server is started once
 * for the class and stopped after it. The test serves the downloader's service and grants storage
 * permission. It then shows the dialog in a bare activity and settles until a callback arrives or
 * ten seconds pass, and again until the dialog is detached.
 */
package com.lorrenia.quasato.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lorrenia.quasato.StartRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The video download dialog saves the server's video to the file that it is given, then closes. */
@RunWith(RobolectricTestRunner.class)
public class RecordingDownloadDialogTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theServersVideoIsSavedToTheFile() throws IOException {
        StartRunner.serve(FileDownloadService.SeparateProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r1.mp4");
        List<String> told = new ArrayList<>();
        // The URL ends in /media/r1.wav, and the test later compares the saved bytes with
        // stubs/localserver/media/r1.wav, so both must name the same file.
        RecordingDownloadDialogFragment dialog = RecordingDownloadDialogFragment.Factory.newInstance(target.getPath(),
                StartRunner.server().getAddress() + "/media/r1.wav", false, 0, "", "", null, false,
                new RecordingDownloadDialogFragment.Callback() {
                    @Override public void onFinish() { told.add("finish"); }
                    @Override public void onError() { told.add("error"); }
                    @Override public void onCancel() { told.add("cancel"); }
                });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(host.getSupportFragmentManager(), "download");
        // Polls in 500 ms steps, at most 20 settles or about 10 000 ms. It stops early once any
        // callback is recorded; a download that never reports still falls through to the asserts.
        for (int waited = 0; told.isEmpty() && waited < 10_000; waited += 500) {
            StartRunner.settle(500);
        }
        // Reporting finish and leaving the fragment manager can land in different settles, so
        // detachment gets its own wait.
        StartRunner.settleUntil(() -> !dialog.isAdded());

        // Exactly one callback, finish: an error or cancel after finishing would lengthen the list
        // and fail here.
        assertEquals(List.of("finish"), told);
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver/media/r1.wav").toPath()), Files.readAllBytes(target.toPath()));
        assertFalse(dialog.isAdded());
    }
}
