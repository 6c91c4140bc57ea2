/*
 * Connects ActiveShareActivity's bound fields and its two click handlers to views in the layout.
 * The constructor looks up each required view, stores it in the activity, and gives the share
 * button and the close view debouncing listeners that call onViewClicked and onCloseClicked. Those
 * two views are also kept here, so unbind can remove their listeners after clearing the activity's
 * fields. unbind works once; a second call throws.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ActiveShareActivity_ViewBinding implements Unbinder {
    private ActiveShareActivity target;

    private View shareBtnClickView;
    private View closeClickView;

    public ActiveShareActivity_ViewBinding(ActiveShareActivity target) {
        // Searches from the window's decor view, so the content view must be set first, as it is
        // in onCreate before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public ActiveShareActivity_ViewBinding(final ActiveShareActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class; the string only names the field in that error.
        target.activeShareActShareIvBlur = Utils.findRequiredViewAsType(source, R.id.active_share_act_share_iv_blur, "field 'activeShareActShareIvBlur'", ImageView.class);
        target.activeShareActShareCover = Utils.findRequiredViewAsType(source, R.id.active_share_act_share_cover, "field 'activeShareActShareCover'", ImageView.class);
        target.activeShareActShareSongName = Utils.findRequiredViewAsType(source, R.id.active_share_act_share_song_name, "field 'activeShareActShareSongName'", TextView.class);
        target.activeShareActShareArtist = Utils.findRequiredViewAsType(source, R.id.active_share_act_share_artist, "field 'activeShareActShareArtist'", TextView.class);
        // The share button is both a field and a click target, so it is found once, cast to
        // FrameLayout for the field and kept for unbinding.
        view = Utils.findRequiredView(source, R.id.active_share_act_share_btn, "field 'activeShareActShareBtn' and method 'onViewClicked'");
        target.activeShareActShareBtn = Utils.castView(view, R.id.active_share_act_share_btn, "field 'activeShareActShareBtn'", FrameLayout.class);
        shareBtnClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        // The date, text and list views are plain fields with no click binding.
        target.activeShareActShareDate = Utils.findRequiredViewAsType(source, R.id.active_share_act_share_date, "field 'activeShareActShareDate'", TextView.class);
        target.activeShareActShareTv = Utils.findRequiredViewAsType(source, R.id.active_share_act_share_tv, "field 'activeShareActShareTv'", TextView.class);
        target.activeShareActShareRv = Utils.findRequiredViewAsType(source, R.id.active_share_act_share_rv, "field 'activeShareActShareRv'", RecyclerView.class);
        // The close view is not stored in the activity; it is kept here only so its listener can
        // be removed.
        view = Utils.findRequiredView(source, R.id.active_share_act_close, "method 'onCloseClicked'");
        closeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ActiveShareActivity target = this.target;
        // Clearing target before the rest means a repeated unbind throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activeShareActShareIvBlur = null;
        target.activeShareActShareCover = null;
        target.activeShareActShareSongName = null;
        target.activeShareActShareArtist = null;
        target.activeShareActShareBtn = null;
        target.activeShareActShareDate = null;
        target.activeShareActShareTv = null;
        target.activeShareActShareRv = null;

        // Removing the listeners releases the anonymous classes that hold the activity.
        shareBtnClickView.setOnClickListener(null);
        shareBtnClickView = null;
        closeClickView.setOnClickListener(null);
        closeClickView = null;
    }
}
