/*
 * A bottom sheet built in onCreateDialog from the ktv_audio_effect_tray layout, whose container
 * gets three rows in order: the effect picker, the level sliders and the pitch row. Picks and
 * slider moves go out through EffectChangeListener, and the earback switch reports through
 * EffectStateListener. The title and earback state may be set before or after the views exist.
 * They are kept in fields, applied when onViewCreated runs, and applied at once when the views are
 * already there.
 */
package com.lorrenia.quasato.online.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lorrenia.quasato.onlinelib.R;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.general.recorder.ui.AudioEffectsTrayView;
import com.lorrenia.quasato.general.recorder.ui.PitchTrayView;
import com.lorrenia.quasato.general.recorder.ui.VolumeTrayView;

/**
 * The singer's sound tray in a room: the voice effects, the accompaniment's and the voice's
 * levels and the earback switch (offered only where earback works). The pitch row is hidden;
 * a subclass may show it.
 */
public class KTVAudioEffectTrayFragmentDialog extends DialogFragment {

    /** Effect level of the accompaniment (the room's volume type 1, music). */
    public static final int LEVEL_ACCOMPANIMENT = 1;
    /** Effect level of the singer's voice (volume type 2). */
    public static final int LEVEL_VOCAL = 2;

    /** The effect last picked, kept for the next tray (a new song starts from the first). */
    public static int lastSelectedIndex = 0;

    /**
     * The listener gets the effect picked (its type, its tray position as id, and a fresh default
     * AEParam) and each changed level, with which set to LEVEL_ACCOMPANIMENT or LEVEL_VOCAL.
     */
    public interface EffectChangeListener {
        void onEffectChanged(AudioEffectType type, int id, AEParam effect);

        void onEffectLevelChanged(int which, int highXValue);
    }

    public interface EffectStateListener {
        void onEarbackChanged(boolean enable);
    }

    protected PitchTrayView pitchTrayView;
    private TextView titleView;
    private String title;
    private CompoundButton earbackSwitch;
    private VolumeTrayView volumeTrayView;
    private EffectChangeListener effectChangeListener;
    private EffectStateListener effectStateListener;
    private boolean earbackSupported;
    private boolean earbackOn;
    private boolean hasVocal = true;
    /**
     * These are the levels last handed on. Starting at -1, they let the first report through
     * unless the slider itself reports -1.
     */
    private int accompanyLevel = -1;
    private int vocalLevel = -1;

    public void setEffectChangeListener(EffectChangeListener listener) {
        effectChangeListener = listener;
    }

    public void setEffectStateListener(EffectStateListener listener) {
        effectStateListener = listener;
    }

    public void setEarbackState(boolean supported, boolean on) {
        earbackSupported = supported;
        // An unsupported earback is never shown as on, whatever on says.
        earbackOn = supported && on;
        showEarback();
    }

    /** Without a guide vocal only the accompaniment's level is handed on. */
    public void setHasVocal(boolean hasVocal) {
        this.hasVocal = hasVocal;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(requireContext()).inflate(R.layout.ktv_audio_effect_tray, null);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This calls the class's own protected onViewCreated(View), not the Fragment callback,
        // because the view is built here and no onCreateView is given. A subclass can change the
        // rows there.
        onViewCreated(rootView);
        return dialog;
    }

    protected void onViewCreated(View rootView) {
        titleView = rootView.findViewById(R.id.effect_tray_title);
        // A title set before the dialog existed is applied here.
        if (title != null) {
            titleView.setText(title);
        }
        earbackSwitch = rootView.findViewById(R.id.effect_tray_earback);
        ViewGroup container = rootView.findViewById(R.id.effect_tray_container);

        AudioEffectsTrayView effectsTrayView = new AudioEffectsTrayView(rootView.getContext(), true);
        // The tray starts on the effect last picked in any tray, because lastSelectedIndex is
        // static and shared.
        effectsTrayView.setDefaultEffectIndex(lastSelectedIndex);
        effectsTrayView.setOnSelectListener((audioEffect, position) -> {
            // The pick is saved before the listener is called, so the next tray opens on this
            // effect even when no listener is set.
            lastSelectedIndex = position;
            if (effectChangeListener != null) {
                effectChangeListener.onEffectChanged(audioEffect, position, new AEParam());
            }
        });
        effectsTrayView.load();
        container.addView(effectsTrayView);

        volumeTrayView = new VolumeTrayView(rootView.getContext());
        volumeTrayView.setOnVolumeChangeListener(this::onLevelsChanged);
        container.addView(volumeTrayView);

        pitchTrayView = new PitchTrayView(rootView.getContext());
        pitchTrayView.setVisibility(View.GONE);
        container.addView(pitchTrayView);

        earbackSwitch.setOnCheckedChangeListener((button, checked) -> {
            earbackOn = checked;
            if (effectStateListener != null) {
                effectStateListener.onEarbackChanged(checked);
            }
        });
        // The switch listener is set above, so setChecked here reports through onEarbackChanged
        // whenever it changes the switch's state.
        showEarback();
    }

    private void onLevelsChanged(int accompany, int vocal) {
        // With no listener the levels are not stored, so once a listener is set the next report
        // hands on both levels.
        if (effectChangeListener == null) return;
        // Only levels that moved go out. After (40, 60), a report of (40, 75) sends just
        // LEVEL_VOCAL with 75.
        if (accompany != accompanyLevel) {
            accompanyLevel = accompany;
            effectChangeListener.onEffectLevelChanged(LEVEL_ACCOMPANIMENT, accompany);
        }
        // Without a guide vocal, vocalLevel keeps its old value, so after setHasVocal(true) the
        // next differing vocal level goes out.
        if (vocal != vocalLevel && hasVocal) {
            vocalLevel = vocal;
            effectChangeListener.onEffectLevelChanged(LEVEL_VOCAL, vocal);
        }
    }

    private void showEarback() {
        // setEarbackState may run before the views exist. Its state is then applied later from
        // onViewCreated.
        if (earbackSwitch == null) return;
        earbackSwitch.setVisibility(earbackSupported ? View.VISIBLE : View.GONE);
        earbackSwitch.setChecked(earbackOn);
    }
}
