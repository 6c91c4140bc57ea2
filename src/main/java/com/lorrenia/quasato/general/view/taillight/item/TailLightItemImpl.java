/*
 * Makes the user-level badge. It is a centered TextView built in code rather than inflated, with
 * the level background, the badge text color and the level filled into a format string. Its rank
 * is looked up in TailLightManager's config whenever it is asked for, not stored.
 */
package com.lorrenia.quasato.general.view.taillight.item;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.view.taillight.TailLightCallback;
import com.lorrenia.quasato.general.view.taillight.TailLightManager;

/**
 * The user-level badge ("Lv.12"), ranked by the configured user-level priority.
 */
public class TailLightItemImpl implements TailLightItem {

    private int level;

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getType() {
        return TYPE_USER_LEVEL;
    }

    @Override
    public int getPriority() {
        // This is read on each call, so a changed config reorders badges without new items being
        // made.
        return TailLightManager.getInstance().getConfig().userLevel;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.general_tail_light_level);
        view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.general_tail_light_text));
        view.setTextSize(10);
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.general_tail_light_padding);
        view.setPadding(padding, 0, padding, 0);
        // The level is read only here, so setLevel must come before the view is made. A later
        // change does not update a view already built, and an unset level shows 0.
        view.setText(parent.getResources().getString(R.string.general_tail_light_level, level));
        return view;
    }

    @Override
    public TailLightCallback getCallback() {
        return null;
    }
}
