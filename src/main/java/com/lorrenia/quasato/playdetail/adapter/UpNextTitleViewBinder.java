/*
 * Binds UpNextTitleItem values to a single-TextView header inflated from item_play_up_next_title.
 * The inherited methods cast and delegate to the typed overloads, so any other item type throws
 * ClassCastException.
 */
package com.lorrenia.quasato.playdetail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

public class UpNextTitleViewBinder extends ItemViewBinder {

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        this.bindItem((TitleViewHolder) holder, (UpNextTitleItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return this.createViewHolder(inflater, parent);
    }

    protected UpNextTitleViewBinder.TitleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_up_next_title, parent, false);
        return new UpNextTitleViewBinder.TitleViewHolder(itemView);
    }

    protected void bindItem(final UpNextTitleViewBinder.TitleViewHolder holder, UpNextTitleItem item) {
        // The collab count string is used only when both conditions hold; for example, isCollab
        // with collabCount 5 shows user_profile_collab_num_join formatted with 5. When isCollab is
        // false, or the count is 0, the fixed play_detail_commend_title string is shown.
        if (item.isCollab && item.collabCount > 0) {
            holder.title.setText(ResourceUtils.getString(R.string.user_profile_collab_num_join, new Object[]{Integer.valueOf(item.collabCount)}));
        } else {
            holder.title.setText(R.string.play_detail_commend_title);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_play_title_name)
        public TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
