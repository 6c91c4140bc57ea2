/*
 * Builds a vertical panel with a header row (title and done text) over one SeekBar per EQ band,
 * with the band count taken from whatever preset EqualizerManager returns. setEqType copies the
 * preset into the shared gains array and rebuilds the sliders only when the band count changes.
 * Each slider writes its own entry of that same array and hands the whole array to the listener.
 * Gains map to slider steps of a tenth of a dB.
 */
package com.lorrenia.quasato.general.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrenia.quasato.general.recorder.effect.EqualizerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's custom EQ tray: a title, a done button and one slider per band of the EQ presets
 * (-15 to +15 dB). {@link #setEqType} loads a preset's gains; moving a slider tells the listener
 * the band and all the gains.
 */
public class CustomEQEffectTrayView extends LinearLayout {

    /**
     * The slider spans ±MAX_GAIN in steps of 1/STEPS_PER_DB dB: 2 × 15 × 10 = 300 steps, with 150
     * meaning 0 dB.
     */
    private static final float MAX_GAIN = 15f;
    private static final int STEPS_PER_DB = 10;

    private final TextView title;
    private final TextView done;
    private final List<SeekBar> bands = new ArrayList<>();
    /**
     * Starts empty, so the first setEqType always finds a size mismatch and builds the sliders.
     * The listener receives this array itself, so later slider moves change an array a listener
     * kept.
     */
    private float[] gains = new float[0];
    private CustomEqListener listener;

    public CustomEQEffectTrayView(Context context) {
        this(context, null);
    }

    public CustomEQEffectTrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        done = new TextView(context);
        done.setText(android.R.string.ok);
        header.addView(done);
        addView(header);
        // Runs before any listener can be set, so this first load builds the sliders without
        // reporting anything.
        setEqType("EQ_CUSTOM");
    }

    public void setDoneBtnClickListener(View.OnClickListener listener) {
        done.setOnClickListener(listener);
    }

    public void setOnCustomEQParamsChangeListener(CustomEqListener listener) {
        this.listener = listener;
    }

    /** The tray's title: the name of the preset type given. */
    public void setTitle(String type) {
        title.setText(EqualizerManager.getInstance().getEffectName(type));
    }

    /** Loads the preset's gains into the sliders. */
    public void setEqType(String type) {
        float[] preset = EqualizerManager.getInstance().getEffectGains(type);
        // The clone keeps slider writes out of the array the manager handed back.
        gains = preset.clone();
        // Old bars are removed with their listeners, and new ones are appended below the header,
        // in band order.
        if (bands.size() != gains.length) {
            for (SeekBar bar : bands) {
                removeView(bar);
            }
            bands.clear();
            for (int i = 0; i < gains.length; i++) {
                bands.add(addBand(i));
            }
        }
        for (int i = 0; i < gains.length; i++) {
            // setProgress here is not from the user, so onProgressChanged returns early. The one
            // report is onParamsChanged(false) below.
            bands.get(i).setProgress(toProgress(gains[i]));
        }
        if (listener != null) {
            listener.onParamsChanged(false, gains);
        }
    }

    private SeekBar addBand(final int band) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax((int) (2 * MAX_GAIN * STEPS_PER_DB));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress changes, such as those from setEqType, are ignored.
                if (!fromUser) {
                    return;
                }
                // Progress 200 gives 200 / 10 − 15 = +5 dB.
                gains[band] = progress / (float) STEPS_PER_DB - MAX_GAIN;
                if (listener != null) {
                    // The band is reported first, then the whole set with byUser true.
                    listener.onBandChanged(band, gains);
                    listener.onParamsChanged(true, gains);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private static int toProgress(float gain) {
        // Clamps, then shifts and scales: gain 20 clamps to 15 and gives 300, and −3.04 gives
        // 11.96 × 10 = 119.6, which rounds to 120.
        return Math.round((Math.max(-MAX_GAIN, Math.min(MAX_GAIN, gain)) + MAX_GAIN) * STEPS_PER_DB);
    }
}
