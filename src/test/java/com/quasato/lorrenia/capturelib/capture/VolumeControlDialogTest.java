/*
 * Builds the volume panel with voice enabled at 80 and music disabled at 30, and shows it in a
 * BaseActivity. It checks the panel's starting labels and slider states. It then plays a voice
 * drag and a back press, expecting exactly one voice report followed by one closing report with
 * both volumes.
 */
package com.quasato.lorrenia.capturelib.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrenia.framework.App;
import com.lorrenia.framework.fragment.BaseActivity;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.capture.ui.VolumeControlDialog;
import com.quasato.lorrenia.capturelib.capture.ui.view.VolumeControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture's volume panel (no page of the app shows it): it starts at the volumes it is given, a
 * slider moved reports its volume at once, and closing the panel (back) reports both volumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VolumeControlDialogTest {

    @Test
    public void theSlidersReportTheirVolumesAsMovedAndBothOnClose() {
        // The static application reference is filled before the panel is created or shown.
        App.INSTANCE = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // The arguments are the voice flag and volume, then the music flag and volume. The false
        // music flag is why the music slider is expected to be disabled.
        VolumeControlDialog panel = VolumeControlDialog.Companion.newInstance(true, 80, false, 30, new VolumeControlDialog.VolumeChangeListener() {
            @Override
            public void onVoiceVolumeChanged(int volume) {
                heard.add("voice " + volume);
            }

            @Override
            public void onMusicVolumeChanged(int volume) {
                heard.add("music " + volume);
            }

            @Override
            public void onVolumesCancelled(int voiceVolume, int musicVolume) {
                heard.add("closed " + voiceVolume + " " + musicVolume);
            }
        });
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        panel.show(host.getSupportFragmentManager(), "volume");
        // show commits the fragment transaction asynchronously. Idling the main looper runs that
        // transaction, so requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle();

        VolumeControlView voice = panel.requireView().findViewById(R.id.voice_volume);
        VolumeControlView music = panel.requireView().findViewById(R.id.music_volume);
        assertEquals("Voice", ((TextView) voice.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("80", ((TextView) voice.findViewById(R.id.tv_volume)).getText().toString());
        assertEquals(30, music.getVolume());
        assertFalse(music.findViewById(R.id.seek_bar).isEnabled());

        // a drag of the voice slider, as the user moves it
        SeekBar slider = voice.findViewById(R.id.seek_bar);
        // The listener is called directly with fromUser true, as a drag would. setProgress then
        // stores 65 in the bar, which the closing report below is expected to read.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 65, true);
        slider.setProgress(65);
        panel.getDialog().onBackPressed();
        // The back press queues the dismissal, and idling lets it run and deliver
        // onVolumesCancelled.
        shadowOf(Looper.getMainLooper()).idle();

        // The music slider is never moved, so the only music value heard is the 30 in the closing
        // report.
        assertEquals("[voice 65, closed 65 30]", heard.toString());
    }
}
