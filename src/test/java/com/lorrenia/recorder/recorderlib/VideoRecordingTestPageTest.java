package com.lorrenia.recorder.recorderlib;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.lorrenia.quasato.video.SMVideoRecordingScheduler;
import com.lorrenia.quasato.video.ShadowSMVideoRecordingScheduler;
import com.lorrenia.quasato.video.ShadowSMVideoRecordingScheduler.Encoding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video recording test page records the camera at 480x480 through its scheduler on the media
 * engine's stand-in: its record button starts and stops the recording, its pause button pauses it
 * (resuming also needs the camera's preview, which needs a surface that Robolectric's SurfaceView
 * never gives).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTestPageTest {

    @Test
    public void theRecordAndPauseButtonsStartPauseAndStopTheRecording() {
        SMVideoRecordingTestActivity page = Robolectric.buildActivity(SMVideoRecordingTestActivity.class).setup().get();
        SMVideoRecordingScheduler scheduler = ReflectionHelpers.getField(page, "recorder");
        ShadowSMVideoRecordingScheduler engine = Shadow.extract(scheduler);
        Button record = page.findViewById(R.id.testRecordingBtn);
        Button pause = page.findViewById(R.id.testPauseBtn);

        record.performClick();
        assertEquals(Encoding.RUNNING, engine.getEncoding());
        assertEquals(480, engine.getOutputWidth());
        assertEquals("stop", record.getText().toString());

        pause.performClick();
        assertEquals(Encoding.PAUSED, engine.getEncoding());
        assertEquals("Resume", pause.getText().toString());

        record.performClick();
        assertEquals(Encoding.STOPPED, engine.getEncoding());
        assertEquals("start", record.getText().toString());
    }

    @Test
    public void aRecordingStartedAfterAPausedOneOffersPause() {
        SMVideoRecordingTestActivity page = Robolectric.buildActivity(SMVideoRecordingTestActivity.class).setup().get();
        Button record = page.findViewById(R.id.testRecordingBtn);
        Button pause = page.findViewById(R.id.testPauseBtn);

        record.performClick();
        pause.performClick();
        record.performClick();
        record.performClick();

        assertEquals("Pause", pause.getText().toString());
    }
}
