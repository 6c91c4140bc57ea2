/*
 * Fills, and later clears, the seven view fields of a SongDetailHotChartsViewHolder. The
 * constructor resolves each id in the row and assigns the result to the holder field of the same
 * name. unbind nulls all seven once, and throws if called again.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

public class SongDetailHotChartsViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null means the fields were already
     * cleared.
     */
    private SongDetailHotChartsViewHolder target;

    public SongDetailHotChartsViewHolder_ViewBinding(SongDetailHotChartsViewHolder songDetailHotChartsViewHolder, View view) {
        this.target = songDetailHotChartsViewHolder;
        // Each call throws IllegalStateException, with the quoted field name in its message, if
        // the id is missing or the view has another class. Fields assigned before a failing lookup
        // stay set.
        songDetailHotChartsViewHolder.itemHotChartsRankTv = Utils.findRequiredViewAsType(view, R.id.itemHotChartsRankTv, "field 'itemHotChartsRankTv'", TextView.class);
        songDetailHotChartsViewHolder.itemHotChartsRankFl = Utils.findRequiredViewAsType(view, R.id.itemHotChartsRankFl, "field 'itemHotChartsRankFl'", FrameLayout.class);
        songDetailHotChartsViewHolder.itemHotChartsRankTvTop = Utils.findRequiredViewAsType(view, R.id.itemHotChartsRankTvTop, "field 'itemHotChartsRankTvTop'", TextView.class);
        // itemHotChartsRankIv, itemHotChartsRankTv and itemHotChartsRankTvTop all sit in the same
        // row and are looked up independently.
        songDetailHotChartsViewHolder.itemHotChartsRankIv = Utils.findRequiredViewAsType(view, R.id.itemHotChartsRankIv, "field 'itemHotChartsRankIv'", ImageView.class);
        songDetailHotChartsViewHolder.itemHotChartsHeadIv = Utils.findRequiredViewAsType(view, R.id.itemHotChartsHeadIv, "field 'itemHotChartsHeadIv'", AvatarView.class);
        songDetailHotChartsViewHolder.itemHotChartsAuthorTv = Utils.findRequiredViewAsType(view, R.id.itemHotChartsAuthorTv, "field 'itemHotChartsAuthorTv'", UserNameView.class);
        songDetailHotChartsViewHolder.itemHotChartsLikeNumTv = Utils.findRequiredViewAsType(view, R.id.itemHotChartsLikeNumTv, "field 'itemHotChartsLikeNumTv'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SongDetailHotChartsViewHolder songDetailHotChartsViewHolder = this.target;
        if (songDetailHotChartsViewHolder != null) {
            // Nulling target before the fields lets a second unbind reach the
            // IllegalStateException.
            this.target = null;
            songDetailHotChartsViewHolder.itemHotChartsRankTv = null;
            songDetailHotChartsViewHolder.itemHotChartsRankFl = null;
            songDetailHotChartsViewHolder.itemHotChartsRankTvTop = null;
            songDetailHotChartsViewHolder.itemHotChartsRankIv = null;
            songDetailHotChartsViewHolder.itemHotChartsHeadIv = null;
            songDetailHotChartsViewHolder.itemHotChartsAuthorTv = null;
            songDetailHotChartsViewHolder.itemHotChartsLikeNumTv = null;
            return;
        }
        // Thrown only on a repeated unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
