/*
 * Holds the avatar, the letter tag and the name text of one artist row. The constructor binds all
 * three through ButterKnife, so the row must contain every listed id.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class ArtistViewHolder extends RecyclerView.ViewHolder {
    @BindView (R.id.artist_head)
    public CircleImageView head;
    @BindView (R.id.artist_letter_tag)
    public TextView tag;
    @BindView (R.id.artist_name)
    public TextView name;

    public ArtistViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
