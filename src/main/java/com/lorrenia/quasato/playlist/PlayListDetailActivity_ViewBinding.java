/*
 * ButterKnife-style binder for the activity's header. It looks up the back button, cover and three
 * text views in a source view, stores them in the activity's fields, and routes back-button clicks
 * to onClick. The activity binds it with the inflated header as source. The one-argument
 * constructor uses the window's decor view instead. unbind clears every field and the click
 * listener, and may run only once.
 */
package com.lorrenia.quasato.playlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class PlayListDetailActivity_ViewBinding implements Unbinder {

    private PlayListDetailActivity target;

    private View backIvView;

    public PlayListDetailActivity_ViewBinding(PlayListDetailActivity target) {
        // Uses the whole window as the search root when no source view is given.
        this(target, target.getWindow().getDecorView());
    }

    public PlayListDetailActivity_ViewBinding(final PlayListDetailActivity target, View source) {
        this.target = target;

        View view;
        // The back button is looked up as a plain View and kept in backIvView, so unbind can later
        // remove its click listener.
        view = Utils.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onClick'");
        target.backIv = Utils.castView(view, R.id.back_iv, "field 'backIv'", ImageView.class);
        backIvView = view;
        // The debouncing listener drops rapid repeat taps before they call onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });

        target.playListCoverIv = Utils.findRequiredViewAsType(source, R.id.play_list_cover_iv, "field 'playListCoverIv'", ImageView.class);
        target.playListTitleTv = Utils.findRequiredViewAsType(source, R.id.play_list_title_tv, "field 'playListTitleTv'", TextView.class);
        target.playListListenTv = Utils.findRequiredViewAsType(source, R.id.play_list_listen_num_tv, "field 'playListListenTv'", TextView.class);
        target.playListSongNumTv = Utils.findRequiredViewAsType(source, R.id.play_list_song_num_tv, "field 'playListSongNumTv'", TextView.class);
    }

    @Override
    public void unbind() {
        PlayListDetailActivity target = this.target;
        if (target == null) {
            // A second unbind fails, because target was nulled by the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.backIv = null;
        target.playListCoverIv = null;
        target.playListTitleTv = null;
        target.playListListenTv = null;
        target.playListSongNumTv = null;

        // Removing the listener drops the click callback's reference to the activity.
        backIvView.setOnClickListener(null);
        backIvView = null;
    }
}
