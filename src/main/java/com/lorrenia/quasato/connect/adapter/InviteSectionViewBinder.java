/*
 * Binds each InviteSectionModel to a header row whose text comes from a string resource formatted
 * with the item's appName. The format string is read once per binder, and each bind only
 * substitutes the name.
 */
package com.lorrenia.quasato.connect.adapter;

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
import com.lorrenia.quasato.user.connect.bean.InviteSectionModel;

public class InviteSectionViewBinder extends ItemViewBinder<InviteSectionModel, InviteSectionViewBinder.ViewHolder> {

    /**
     * This is resolved when the binder is created, and String.format fills its placeholder with
     * appName for each row.
     */
    private String sectionTitleFormat = ResourceUtils.getString(R.string.text_invite_section);

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup root) {
        return new ViewHolder(inflater.inflate(R.layout.item_invite_section, root, false));
    }

    @Override
    protected void bindItem(ViewHolder holder, InviteSectionModel item) {
        // A null appName is formatted as the text "null" by a %s placeholder rather than throwing.
        holder.txtInviteSection.setText(String.format(sectionTitleFormat, item.appName));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_invite_section)
        TextView txtInviteSection;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
