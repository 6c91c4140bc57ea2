/*
 * Holds the round avatar and the name text of one recommended-artist row, so an adapter can fill
 * them without looking views up again. The constructor fills both fields through ButterKnife.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class ArtistRecommendViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.itemArtistRecommendHeadIv)
    public CircleImageView headIv;
    @BindView(R.id.itemArtistRecommendNameIv)
    public TextView nameTv;

    /**
     * Binding runs here, so both fields are usable as soon as the holder exists.
     */
    public ArtistRecommendViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
