/*
 * Binds LanguageItem entries to rows that show a name and a radio button, and reports row taps.
 * One shared click listener is set on every row when its holder is created. bindItem stores the
 * holder as a tag on the row view, and the listener reads that tag back to pass the holder to
 * OnLanguageClickListener.
 */
package com.lorrenia.quasato.language.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.language.holder.LanguageHolder;
import com.lorrenia.quasato.language.model.LanguageItem;

public class LanguageAdapter extends ItemViewBinder<LanguageItem, LanguageHolder> {

    OnLanguageClickListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener, taps do nothing.
            if (listener != null) {
                LanguageHolder holder = (LanguageHolder) v.getTag(R.id.tag_view_holder);
                listener.onLanguageClick(holder);
            }
        }
    };

    public LanguageAdapter(OnLanguageClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected LanguageHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates with the parent's context instead of the inflater argument, and does not attach
        // to the parent, as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_language_item, parent, false);
        LanguageHolder holder = new LanguageHolder(view);
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    protected void bindItem(LanguageHolder holder, LanguageItem item) {
        holder.item = item;
        holder.textView.setText(item.name);
        holder.itemView.setTag(R.id.tag_view_holder, holder);
        // The radio button only mirrors item.selected; nothing in this class changes the flag.
        holder.radioButton.setChecked(item.selected);
    }

    public interface OnLanguageClickListener {
        void onLanguageClick(LanguageHolder holder);
    }

}
