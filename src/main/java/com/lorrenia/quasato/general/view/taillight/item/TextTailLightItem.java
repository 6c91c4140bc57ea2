/*
 * Makes an identity badge from a text and a background resource fixed at construction. It is a
 * centered TextView with white text, built in code without the inflater and padded on its sides
 * only. Its priority is the identity value from TailLightManager's config, read anew on each call.
 */
package com.lorrenia.quasato.general.view.taillight.item;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.view.taillight.TailLightCallback;
import com.lorrenia.quasato.general.view.taillight.TailLightManager;

/**
 * An identity badge (a room's founder, broadcaster or admin): its text on its background, ranked by the
 * configured identity priority.
 */
public class TextTailLightItem implements TailLightItem {

    private final String text;
    private final int backgroundRes;

    public TextTailLightItem(String text, int backgroundRes) {
        this.text = text;
        this.backgroundRes = backgroundRes;
    }

    @Override
    public int getType() {
        return TYPE_IDENTITY;
    }

    @Override
    public int getPriority() {
        // Every identity badge shares this one priority, whatever its text.
        return TailLightManager.getInstance().getConfig().identityLevel;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(backgroundRes);
        view.setTextColor(Color.WHITE);
        // The size is in scaled pixels, so it follows the user's font size setting.
        view.setTextSize(10);
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.general_tail_light_padding);
        view.setPadding(padding, 0, padding, 0);
        view.setText(text);
        return view;
    }

    @Override
    public TailLightCallback getCallback() {
        return null;
    }
}
