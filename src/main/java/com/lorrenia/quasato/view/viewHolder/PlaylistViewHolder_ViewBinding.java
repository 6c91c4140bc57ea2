/*
 * Assigns a PlaylistViewHolder's picture, name and track fields from the views with the matching
 * ids in its row. unbind nulls all three once, and a second call throws.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class PlaylistViewHolder_ViewBinding implements Unbinder {
    private PlaylistViewHolder target;

    /**
     * A layout missing any of these ids, or holding a different view type under one, makes this
     * constructor fail with an error naming the field.
     */
    public PlaylistViewHolder_ViewBinding(PlaylistViewHolder target, View source) {
        this.target = target;

        target.itemPlaylistPic = Utils.findRequiredViewAsType(source, R.id.itemPlaylistPic, "field 'itemPlaylistPic'", ImageView.class);
        target.itemPlaylistName = Utils.findRequiredViewAsType(source, R.id.itemPlaylistName, "field 'itemPlaylistName'", TextView.class);
        target.itemPlaylistTracks = Utils.findRequiredViewAsType(source, R.id.itemPlaylistTracks, "field 'itemPlaylistTracks'", TextView.class);
    }

    @Override
    public void unbind() {
        PlaylistViewHolder target = this.target;
        // The null check keeps unbind from running a second time on the same binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemPlaylistPic = null;
        target.itemPlaylistName = null;
        target.itemPlaylistTracks = null;
    }
}
