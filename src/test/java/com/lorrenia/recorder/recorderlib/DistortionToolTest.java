/*
 * Drives SMDistortionToolActivity by hand through two rated modes and checks what it saves and
 * reports. The test turns on a wired headset in AudioManager and starts the page with a media bean
 * carrying song id "1" under the "container data" extra. It then taps record, rates the first mode
 * not good and the second good, and accepts the dialog. Afterwards it checks the result code, the
 * parameters saved in RecordDataUtils, the channel count now in AudioInfoProvider, and the mode
 * number sent to the report service. The @After step restores the provider's sample rate and
 * channel count to the system's, since the tool changes them.
 */
package com.lorrenia.recorder.recorderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The distortion tool (opened by nothing in this version: start:) records the user in one mode
 * after another, with earphones in; the mode that the user finds clear becomes the mode that
 * recording uses, the tool reports the outcome (its service) and hands success back.
 */
@RunWith(RobolectricTestRunner.class)
public class DistortionToolTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // The server is started once for the class.
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @After
    public void backToTheSystemMode() {
        // Restored after each test, so later tests in the same process see the system's sample
        // rate and channel count again.
        AudioInfoProvider.setSampleRate(AudioInfoProvider.getSystemAudioInfo().getSampleRate());
        AudioInfoProvider.setChannelCount(AudioInfoProvider.getSystemAudioInfo().getChannelCount());
    }

    @Test
    public void theModeRatedGoodBecomesTheRecordingMode() {
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        SongBean song = new SongBean();
        song.id = "1";
        SMMediaBean media = new SMMediaBean();
        media.setSong(song);
        Intent intent = new Intent(app, SMDistortionToolActivity.class).putExtra("container data", media);
        // setup() runs the activity to resumed before any button is clicked.
        SMDistortionToolActivity page = Robolectric.buildActivity(SMDistortionToolActivity.class, intent).setup().get();

        TextView progress = page.findViewById(R.id.tv_distortion_debug_progress);
        // The progress label reads step/total; "1/4" means the first of four modes.
        page.findViewById(R.id.record_btn).performClick();
        // the mode plays its sample, then takes a rating
        StartRunner.settleUntil(() -> "1/4".equals(progress.getText().toString()) && page.findViewById(R.id.img_distortion_not_good).isClickable());
        assertEquals("1/4", progress.getText().toString());

        // the first mode (the system's: 44100 Hz, 2 channels) is not clear: the next one (1 channel)
        page.findViewById(R.id.img_distortion_not_good).performClick();
        // After a "not good" rating the tool moves to step 2/4. The test waits until the good
        // button can be clicked again.
        StartRunner.settleUntil(() -> "2/4".equals(progress.getText().toString()) && page.findViewById(R.id.img_distortion_good).isClickable());
        assertEquals("2/4", progress.getText().toString());

        page.findViewById(R.id.img_distortion_good).performClick();
        // A good rating opens a MaterialDialog; its positive action applies the mode and ends the
        // tool.
        StartRunner.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog use = (MaterialDialog) ShadowDialog.getLatestDialog();
        use.getActionButton(DialogAction.POSITIVE).performClick();
        StartRunner.settleUntil(page::isFinishing);

        assertTrue(page.isFinishing());
        // Success is handed back with result code 10001.
        assertEquals(10001, shadowOf(page).getResultCode());
        assertTrue(RecordDataUtils.getInstance().hasUserDebuggedGoodRecorderParams());
        // The saved values come from the second mode: 44100 Hz and 1 channel.
        assertEquals(44100, RecordDataUtils.getInstance().getUserDebuggedRecorderSamplerate());
        assertEquals(1, RecordDataUtils.getInstance().getUserDebuggedRecorderChannelCount());
        assertEquals(1, AudioInfoProvider.getInstance().getChannelCount());
        Intent report = shadowOf(page).getNextStartedService();
        // Skips services started earlier until it reaches the intent sent to SMDistortionService.
        while (report.getComponent() == null || !SMDistortionService.class.getName().equals(report.getComponent().getClassName())) {
            report = shadowOf(page).getNextStartedService(); // the app's own services, started before
        }
        // The report carries 2, matching the step "2/4" at which the mode was rated good.
        assertEquals(2, report.getIntExtra("key_not_distortion_mode", -1));
    }
}
