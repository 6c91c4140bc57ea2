/*
 * Looks up each view of an ArtistRecommendViewHolder row by id and stores it in the holder's
 * public fields. unbind clears those fields again.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class ArtistRecommendViewHolder_ViewBinding implements Unbinder {
    private ArtistRecommendViewHolder target;

    /**
     * Each lookup fails with an error naming the field if source lacks the id or the view there is
     * of another type.
     */
    public ArtistRecommendViewHolder_ViewBinding(ArtistRecommendViewHolder target, View source) {
        this.target = target;

        target.headIv = Utils.findRequiredViewAsType(source, R.id.itemArtistRecommendHeadIv, "field 'headIv'", CircleImageView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.itemArtistRecommendNameIv, "field 'nameTv'", TextView.class);
    }

    @Override
    public void unbind() {
        ArtistRecommendViewHolder target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headIv = null;
        target.nameTv = null;
    }
}
