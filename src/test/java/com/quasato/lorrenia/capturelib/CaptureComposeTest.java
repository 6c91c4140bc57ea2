package com.quasato.lorrenia.capturelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.quasato.lorrenia.capturefacade.CaptureFacade;
import com.quasato.lorrenia.capturefacade.bean.CaptureComposeResult;
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A filmed capture's draft, as the capture's post keeps it and its publish composes it
 * (CaptureComposeTask through CaptureFacade): the capture service mixes its voice and puts it
 * under the video (the platform's media reader and muxer; the audio engine's stand-ins mix and
 * encode nothing); a draft whose video has gone is not composed.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureComposeTest {

    @Test
    public void aFilmedCapturesDraftIsComposedWithItsVoice() throws IOException {
        CaptureInfo capture = filmedCapture();
        Long draftId = CaptureFacade.saveCaptureDraft(capture, null);
        assertTrue(CaptureFacade.hasCaptureDraft(draftId));

        CaptureComposeResult result = CaptureFacade.compose(draftId);

        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        assertEquals(capture.getVideoInfo().getComposedVideoOutputFilePath(), result.getOutPutPath());
        assertTrue(new File(result.getOutPutPath()).length() > 0);
    }

    @Test
    public void aDraftWhoseVideoIsGoneIsNotComposed() throws IOException {
        CaptureInfo capture = filmedCapture();
        new File(capture.getVideoInfo().getOriginVideoOutputFilePath()).delete();
        Long draftId = CaptureFacade.saveCaptureDraft(capture, null);

        CaptureComposeResult result = CaptureFacade.compose(draftId);

        assertFalse(result.isSuccess());
        assertFalse(new File(capture.getVideoInfo().getComposedVideoOutputFilePath()).exists());
    }

    /** A capture filmed with the voice recorded: its video and voice files, as the media reader sees them. */
    private static CaptureInfo filmedCapture() throws IOException {
        CaptureInfo capture = new CaptureInfo(System.currentTimeMillis(), 1, 1);
        CaptureInfo.VideoInfo video = capture.getVideoInfo();
        video.setDuration(3_000);
        video.setOutputVideoWidth(720);
        video.setOutputVideoHeight(720);
        video.getAudioVocal().setSelected(true);
        video.getAudioVocal().setDuration(3_000);
        write(video.getOriginVideoOutputFilePath());
        write(video.getAudioVocal().getPath());
        MediaFormat picture = MediaFormat.createVideoFormat("video/avc", 720, 720);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getOriginVideoOutputFilePath()), picture, new byte[256]);
        MediaFormat sound = MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAudioVocal().getPath()), sound, new byte[256]);
        return capture;
    }

    private static void write(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[1024]);
        }
    }
}
