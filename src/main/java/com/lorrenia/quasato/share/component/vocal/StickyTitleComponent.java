/*
 * Shows a section title row with an optional extra label beside it. Binding sets the title, shows
 * the extra text only when it is non-empty and hides the label otherwise. Tapping the extra label
 * posts a new PlayEvent on RxBus.
 */
package com.lorrenia.quasato.share.component.vocal;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavarex.lego.d_2;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.event.PlayEvent;

public class StickyTitleComponent extends d_2<StickyTitleComponent.StickyTitleViewHolder, StickyTitleComponent.StickyTitleItem> {

    @Override
    public StickyTitleViewHolder a(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocal_share_sticky, parent, false);
        return new StickyTitleViewHolder(view);
    }

    @Override
    public void a(StickyTitleViewHolder holder, StickyTitleItem item) {
        holder.title.setText(item.title);
        // Setting GONE in the else branch matters for recycled holders, which may still show the
        // extra text of a previous item.
        if (!TextUtils.isEmpty(item.extra)) {
            holder.extra.setVisibility(View.VISIBLE);
            holder.extra.setText(item.extra);
        } else {
            holder.extra.setVisibility(View.GONE);
        }
    }

    public static class StickyTitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView extra;

        public StickyTitleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            extra = view.findViewById(R.id.tv_sticky_extra);
            // The listener is attached once per holder rather than on each bind, and it ignores
            // the bound item, so every row's extra label posts the same kind of event.
            extra.setOnClickListener(v -> onExtraClicked(v));
        }

        private static void onExtraClicked(View view) {
            RxBus.getInstance().post(new PlayEvent());
        }
    }

    public static class StickyTitleItem {
        public StickyTitleItem() {
        }

        public StickyTitleItem(String title) {
            this.title = title;
        }

        public String title;
        public String extra;

        /**
         * Returns this for chaining, for example new StickyTitleItem(title).setExtra(text).
         */
        public StickyTitleItem setExtra(String extra) {
            this.extra = extra;
            return this;
        }
    }
}
