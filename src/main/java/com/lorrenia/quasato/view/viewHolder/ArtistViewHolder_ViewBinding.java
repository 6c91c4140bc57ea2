/*
 * Fills an ArtistViewHolder's head, tag and name fields from the views found by id in its row.
 * unbind nulls them so the holder no longer keeps the row's views.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class ArtistViewHolder_ViewBinding implements Unbinder {
    private ArtistViewHolder target;

    /**
     * Lookups run in field order, and a missing or wrongly typed view stops construction with an
     * error naming that field.
     */
    public ArtistViewHolder_ViewBinding(ArtistViewHolder target, View source) {
        this.target = target;

        target.head = Utils.findRequiredViewAsType(source, R.id.artist_head, "field 'head'", CircleImageView.class);
        target.tag = Utils.findRequiredViewAsType(source, R.id.artist_letter_tag, "field 'tag'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.artist_name, "field 'name'", TextView.class);
    }

    @Override
    public void unbind() {
        ArtistViewHolder target = this.target;
        // Clearing target first makes any later unbind fail instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.head = null;
        target.tag = null;
        target.name = null;
    }
}
