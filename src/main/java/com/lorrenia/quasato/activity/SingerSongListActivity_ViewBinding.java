/*
 * Wires SingerSongListActivity to its layout for ButterKnife. The constructor looks up each view
 * by id, stores it in the activity's fields and attaches click listeners that call search,
 * onPlayStatusClick and back. It keeps its own references to the three clickable views so that
 * unbind can remove their listeners. unbind clears everything and may run only once per binding.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.view.PlayStatusBar;

public class SingerSongListActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private SingerSongListActivity target;

    private View viewSearchIv;

    private View viewPlayStatusBar;

    private View viewBackIv;

    public SingerSongListActivity_ViewBinding(SingerSongListActivity activity) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // activity window.
        this(activity, activity.getWindow().getDecorView());
    }

    public SingerSongListActivity_ViewBinding(final SingerSongListActivity target, View source) {
        this.target = target;
        // Each required lookup throws when the id is absent or the view has the wrong type, and
        // the message names the field.
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.search_iv, "field 'searchIv' and method 'search'");
        target.searchIv = Utils.castView(view, R.id.search_iv, "field 'searchIv'", ImageView.class);
        this.viewSearchIv = view;
        // The debouncing listener drops a repeat click that arrives before the previous one has
        // been handled, so a quick double tap opens search once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.search();
            }
        });
        view = Utils.findRequiredView(source, R.id.play_status_bar, "field 'playStatusBar' and method 'onPlayStatusClick'");
        target.playStatusBar = Utils.castView(view, R.id.play_status_bar, "field 'playStatusBar'", PlayStatusBar.class);
        this.viewPlayStatusBar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayStatusClick();
            }
        });
        target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.banner_layout, "field 'bannerLayout'", RelativeLayout.class);
        target.duetGuideTv = Utils.findRequiredViewAsType(source, R.id.duet_guide_tv, "field 'duetGuideTv'", TextView.class);
        target.btnJoin = Utils.findRequiredViewAsType(source, R.id.btn_join, "field 'btnJoin'", TextView.class);
        // back_iv has no field in the activity; it is looked up only to attach the back handler.
        view = Utils.findRequiredView(source, R.id.back_iv, "method 'back'");
        this.viewBackIv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        SingerSongListActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.titleTv = null;
            target.searchIv = null;
            target.playStatusBar = null;
            target.bannerLayout = null;
            target.duetGuideTv = null;
            target.btnJoin = null;
            // Listeners are removed before the references are dropped, so the views no longer
            // reach the activity through the anonymous listeners.
            this.viewSearchIv.setOnClickListener(null);
            this.viewSearchIv = null;
            this.viewPlayStatusBar.setOnClickListener(null);
            this.viewPlayStatusBar = null;
            this.viewBackIv.setOnClickListener(null);
            this.viewBackIv = null;
        } else {
            // Reached on a second unbind call.
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
