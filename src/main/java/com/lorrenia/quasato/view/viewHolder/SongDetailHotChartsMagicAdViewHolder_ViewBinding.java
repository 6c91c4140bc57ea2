/*
 * Assigns, and later clears, the two layout fields of a SongDetailHotChartsMagicAdViewHolder. The
 * constructor looks up llRoot and then flContainer in the row. unbind nulls both fields once and
 * throws on any later call.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class SongDetailHotChartsMagicAdViewHolder_ViewBinding implements Unbinder {
    private SongDetailHotChartsMagicAdViewHolder target;

    public SongDetailHotChartsMagicAdViewHolder_ViewBinding(SongDetailHotChartsMagicAdViewHolder songDetailHotChartsMagicAdViewHolder, View view) {
        this.target = songDetailHotChartsMagicAdViewHolder;
        // Throws IllegalStateException if the id is absent or the view is of a different class.
        // Because llRoot is set before flContainer is checked, a failure on flContainer leaves
        // llRoot assigned.
        songDetailHotChartsMagicAdViewHolder.llRoot = Utils.findRequiredViewAsType(view, R.id.ll_root_item_song_detail_hot_charts, "field 'llRoot'", LinearLayout.class);
        songDetailHotChartsMagicAdViewHolder.flContainer = Utils.findRequiredViewAsType(view, R.id.fl_container_item_song_detail_hot_charts, "field 'flContainer'", FrameLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SongDetailHotChartsMagicAdViewHolder songDetailHotChartsMagicAdViewHolder = this.target;
        if (songDetailHotChartsMagicAdViewHolder != null) {
            // Clearing target first makes any later unbind fall through to the throw.
            this.target = null;
            songDetailHotChartsMagicAdViewHolder.llRoot = null;
            songDetailHotChartsMagicAdViewHolder.flContainer = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
