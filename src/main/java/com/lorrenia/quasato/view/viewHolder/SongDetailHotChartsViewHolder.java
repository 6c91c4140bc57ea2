/*
 * Holds the rank, avatar, author and like-count views of one hot-charts row for a RecyclerView
 * adapter. The public constructor hands the row to ButterKnife, which fills the annotated fields
 * through SongDetailHotChartsViewHolder_ViewBinding.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

/**
 * The view constructor binds the annotated fields, so the row's view must hold all seven ids.
 */
public class SongDetailHotChartsViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.itemHotChartsAuthorTv)
    public UserNameView itemHotChartsAuthorTv;
    @BindView(R.id.itemHotChartsHeadIv)
    public AvatarView itemHotChartsHeadIv;
    @BindView(R.id.itemHotChartsLikeNumTv)
    public TextView itemHotChartsLikeNumTv;
    @BindView(R.id.itemHotChartsRankFl)
    public FrameLayout itemHotChartsRankFl;
    @BindView(R.id.itemHotChartsRankIv)
    public ImageView itemHotChartsRankIv;
    @BindView(R.id.itemHotChartsRankTv)
    public TextView itemHotChartsRankTv;
    @BindView(R.id.itemHotChartsRankTvTop)
    public TextView itemHotChartsRankTvTop;

    /**
     * Protected, so only subclasses and this package can call it; it binds none of the annotated
     * fields.
     */
    protected SongDetailHotChartsViewHolder() {
        super(null);
    }

    public SongDetailHotChartsViewHolder(View itemView) {
        super(itemView);
        // ButterKnife.bind finds the matching _ViewBinding class and runs its constructor. The
        // Unbinder it returns is not kept by this holder.
        ButterKnife.bind(this, itemView);
    }
}
