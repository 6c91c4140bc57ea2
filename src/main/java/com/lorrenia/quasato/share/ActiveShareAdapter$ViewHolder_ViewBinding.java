/*
 * Fills a share row's ViewHolder with its icon, name and layout views taken from the row's source
 * view, and clears them again on unbind; a second unbind throws because the first one nulls the
 * holder reference.
 */
package com.lorrenia.quasato.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ActiveShareAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ActiveShareAdapter.ViewHolder holder;

    public ActiveShareAdapter$ViewHolder_ViewBinding(ActiveShareAdapter.ViewHolder holder, View source) {
        this.holder = holder;

        // Each lookup throws if the row layout lacks the id or the view found is not of the
        // expected type.
        holder.iconImg = Utils.findRequiredViewAsType(source, R.id.item_share_icon, "field 'iconImg'", ImageView.class);
        holder.shareNameTxt = Utils.findRequiredViewAsType(source, R.id.item_share_name, "field 'shareNameTxt'", TextView.class);
        holder.shareLayout = Utils.findRequiredViewAsType(source, R.id.item_share_layout, "field 'shareLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ActiveShareAdapter.ViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.iconImg = null;
        holder.shareNameTxt = null;
        holder.shareLayout = null;
    }
}
