/*
 * Binds a spacer row whose top padding comes from its PaddingModel. createViewHolder builds a
 * ListItemView, applies the static progress style and any stored colour, and keeps that view in a
 * field. bindHolder works on the holder's own view, so each recycled row gets its own item's
 * padding. setBackgroundColor stores the colour for later rows and recolours the kept view.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype.padding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.general.view.recyclerview.ListItemView;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

public class PaddingViewBinder extends ItemViewBinder {

    private static int progressStyle = -1;
    private ListItemView listItemView;
    /**
     * Integer.MIN_VALUE is the no-colour value; rows keep their default background until another
     * value is set.
     */
    private int backgroundColor = Integer.MIN_VALUE;

    @Override
    protected void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindHolder((PaddingViewHolder) holder, (PaddingModel) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected PaddingViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        listItemView = new ListItemView(parent.getContext());
        listItemView.setProgressStyle(progressStyle);
        if (backgroundColor != Integer.MIN_VALUE) {
            listItemView.setBackgroundColor(backgroundColor);
        }
        return new PaddingViewHolder(listItemView);

    }

    protected void bindHolder(@NonNull PaddingViewHolder holder, @NonNull PaddingModel item) {
        if (backgroundColor != Integer.MIN_VALUE) {
            holder.listItemView.setBackgroundColor(backgroundColor);
        }
        // Left, right and bottom padding are reset to 0 on every bind; for example, paddingTop 24
        // gives padding (0, 24, 0, 0).
        holder.listItemView.setPadding(0, item.paddingTop, 0, 0);
    }

    public ListItemView getListItemView() {
        return listItemView;
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Only the most recently created view is updated here; other rows pick up the colour on
        // their next bind.
        if (listItemView != null && this.backgroundColor != Integer.MIN_VALUE) {
            listItemView.setBackgroundColor(backgroundColor);
        }
    }

    static class PaddingViewHolder extends RecyclerView.ViewHolder {

        ListItemView listItemView = null;

        PaddingViewHolder(View itemView) {
            super(itemView);
            listItemView = (ListItemView) itemView;
        }
    }
}
