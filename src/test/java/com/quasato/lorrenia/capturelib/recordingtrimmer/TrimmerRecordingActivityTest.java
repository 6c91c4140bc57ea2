/*
 * Opens TrimmerRecordingActivity by itself, with a CaptureAudioModel in its intent, and works with
 * the BgmCutDialog it shows under the tag "bgm_cut". One test drags across the wave and reads the
 * page's result intent. One stops the page before the music is ready and checks that the panel is
 * there on return. One passes a model with no file and expects the page to finish.
 */
package com.quasato.lorrenia.capturelib.recordingtrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.capture.ui.BgmCutDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Choosing the part of a music to shoot to: the window dragged along the music's wave in the cut
 * panel is the section that the page hands back; music without its file closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimmerRecordingActivityTest {

    /**
     * A fresh temporary folder holds each test's music file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // the page alone, without the app's start (its services, settings and server); its logger
        // started as the app starts it
        App.INSTANCE = RuntimeEnvironment.getApplication();
        // The page logs events, so the logger is initialised the way the app's startup would do
        // it.
        EventLogger.getInstance().init();
    }

    /**
     * setup() runs the activity through create, start and resume. Idling then runs the work posted
     * to the main looper, such as showing the panel, before any lookup.
     */
    private static TrimmerRecordingActivity open(CaptureAudioModel music) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerRecordingActivity.class)
                .putExtra("key_bgm_model", (Parcelable) music);
        TrimmerRecordingActivity page = Robolectric.buildActivity(TrimmerRecordingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Down, move and up share one timestamp and y = 10, inside the 64 px wave. The single move
     * jumps the whole distance from fromX to toX.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void theWindowDraggedAlongTheWaveIsTheChosenSection() throws Exception {
        File file = folder.newFile("music.m4a");
        // The file reports 120 000 ms with no preparation delay, so the music is ready as soon as
        // the page opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        CaptureAudioModel music = new CaptureAudioModel(file.getAbsolutePath());
        music.setName("Evening Song");
        // The model's duration matches the one registered for the file.
        music.setDuration(120_000);

        TrimmerRecordingActivity page = open(music);
        BgmCutDialog panel = (BgmCutDialog) page.getSupportFragmentManager().findFragmentByTag("bgm_cut");
        View wave = panel.requireView().findViewById(R.id.bgm_cut);
        // The view has no size until it is laid out. At 1200 px for 120 000 ms, each pixel is 100
        // ms, so a drag of 300 px moves the window by 30 000 ms.
        wave.layout(0, 0, 1200, 64);
        // a quarter of the wave's width is a quarter of the music: the 30 s window starts at 30 s
        drag(wave, 0, 300);
        // Done returns the chosen section; idling lets the result and finish take effect.
        panel.requireView().findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CaptureAudioModel chosen = shadowOf(page).getResultIntent().getParcelableExtra("extra_bgm_result");
        assertEquals(30_000, chosen.getStartTime());
        // The end is the start plus the 30 s window: 30 000 + 30 000 = 60 000.
        assertEquals(60_000, chosen.getEndTime());
        assertTrue(page.isFinishing());
    }

    @Test
    public void musicReadyAfterThePageWasLeftWaitsForTheReturn() throws Exception {
        File file = folder.newFile("music.m4a");
        // the music is ready a second after the page opens
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(120_000, 1_000));
        CaptureAudioModel music = new CaptureAudioModel(file.getAbsolutePath());
        music.setDuration(120_000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerRecordingActivity.class)
                .putExtra("key_bgm_model", (Parcelable) music);
        // setup() leaves the page resumed, with the music still preparing.
        ActivityController<TrimmerRecordingActivity> page = Robolectric.buildActivity(TrimmerRecordingActivity.class, intent).setup();

        // the user leaves the page before that
        page.pause().stop().saveInstanceState(new Bundle());
        // Two seconds passes the 1 000 ms delay, so the music becomes ready while the page is
        // stopped with its state saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Restarting and resuming brings the page back, as when the user returns to it.
        page.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The cut panel exists after the return, so the readiness that arrived while the page was
        // away was not lost.
        assertNotNull(page.get().getSupportFragmentManager().findFragmentByTag("bgm_cut"));
    }

    @Test
    public void musicWithoutItsFileClosesThePage() {
        // A default-built model has no file path, and the page is expected to close right after
        // setup.
        assertTrue(open(new CaptureAudioModel()).isFinishing());
    }
}
