/*
 * Assigns the root LinearLayout and the FrameLayout container of a
 * SongDetailCollabChartsMagicAdViewHolder row from their ids. unbind clears both fields and
 * rejects repeat calls.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class SongDetailCollabChartsMagicAdViewHolder_ViewBinding implements Unbinder {
    private SongDetailCollabChartsMagicAdViewHolder target;

    public SongDetailCollabChartsMagicAdViewHolder_ViewBinding(SongDetailCollabChartsMagicAdViewHolder target, View source) {
        this.target = target;

        // Both lookups fail with an error naming the field if the id is absent or the view there
        // is not the required layout class.
        target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root_item_song_detail_collab_charts, "field 'llRoot'", LinearLayout.class);
        target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container_item_song_detail_collab_charts, "field 'flContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        SongDetailCollabChartsMagicAdViewHolder target = this.target;
        // Only the first unbind clears the fields; later calls throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llRoot = null;
        target.flContainer = null;
    }
}
