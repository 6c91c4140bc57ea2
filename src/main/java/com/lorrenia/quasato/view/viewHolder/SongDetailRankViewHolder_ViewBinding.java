/*
 * Assigns, and later clears, the three fields of a SongDetailRankViewHolder. The constructor looks
 * up the title, icon and container. unbind nulls them once and throws if called again.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class SongDetailRankViewHolder_ViewBinding implements Unbinder {
    private SongDetailRankViewHolder target;

    public SongDetailRankViewHolder_ViewBinding(SongDetailRankViewHolder songDetailRankViewHolder, View view) {
        this.target = songDetailRankViewHolder;
        songDetailRankViewHolder.txtSongRankTitle = Utils.findRequiredViewAsType(view, R.id.txt_song_rank_title, "field 'txtSongRankTitle'", TextView.class);
        songDetailRankViewHolder.ivDailyRank = Utils.findRequiredViewAsType(view, R.id.iv_daily_rank, "field 'ivDailyRank'", ImageView.class);
        // findRequiredView checks only that the id exists, with no class check, matching the
        // View-typed field.
        songDetailRankViewHolder.flDailyRank = Utils.findRequiredView(view, R.id.fl_daily_rank, "field 'flDailyRank'");
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SongDetailRankViewHolder songDetailRankViewHolder = this.target;
        if (songDetailRankViewHolder != null) {
            // Clearing target first turns any later unbind into the throw below.
            this.target = null;
            songDetailRankViewHolder.txtSongRankTitle = null;
            songDetailRankViewHolder.ivDailyRank = null;
            songDetailRankViewHolder.flDailyRank = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
