/*
 * Holds the eight views of a common song row: cover, tagged name, author, detail, sing area,
 * uploader, sing label and free badge. It styles the name view once per holder, so every row bound
 * to this holder starts with the same name look.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.tag.MultiTagTextView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;

public class SingCommonSongListViewHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.common_song_item_head)
    public ImageView headImageView;
    @BindView(R.id.common_song_item_name)
    public MultiTagTextView nameTextView;
    @BindView(R.id.common_song_item_author)
    public TextView authorTextView;
    @BindView(R.id.common_song_item_detail)
    public TextView detailTextView;
    @BindView(R.id.common_song_item_sing)
    public View singView;
    @BindView(R.id.common_song_item_uploader)
    public TextView uploaderTextView;
    @BindView(R.id.common_song_item_tv)
    public TextView singTextView;
    @BindView(R.id.common_song_item_iv_free)
    public ImageView freeImageView;

    /**
     * ButterKnife must bind first, because nameTextView is null until then and the styling calls
     * below would fail.
     */
    public SingCommonSongListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Size, bold typeface and colour are set once here, not per bind, so an adapter that
        // changes them for one row must reset them for the next.
        nameTextView.setTextSize(14.0F);
        nameTextView.setTypeFace(Typeface.DEFAULT_BOLD);
        nameTextView.setTextColor(ResourceUtils.getColor(R.color.sing_item_black_color));
    }

}
