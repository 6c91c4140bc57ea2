/*
 * Shows a section heading row in a multi-type RecyclerView list. Each list item must be a String,
 * which bindItem casts and writes into the title of a row inflated from
 * item_invite_collab_category.
 */
package com.lorrenia.quasato.share.bind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

public class InviteCollabCategoryBinder extends ItemViewBinder {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_title)
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView field title from the row view, so this must run
            // before bindTitle is used.
            ButterKnife.bind(this, itemView);
        }
    }

    protected Context context;

    public InviteCollabCategoryBinder(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        // Any item that is not a String fails here with a ClassCastException.
        bindTitle((ViewHolder) holder, (String) item);
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row to parent itself.
        View itemView = inflater.inflate(R.layout.item_invite_collab_category  , parent, false);
        return new ViewHolder(itemView);
    }

    protected void bindTitle(ViewHolder holder, String title) {
        holder.title.setText(title);
    }
}
