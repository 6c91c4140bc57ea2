/*
 * Shows search history entries as a list of names, limited to the first 20 items of the given
 * list. Each holder keeps the entry it last bound and passes it to SearchHistoryListener.OnClick
 * when its row is tapped, so a click reports the item bound at tap time. setItems replaces the
 * list and redraws all rows.
 */
package com.lorrenia.ktvlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;

import java.util.List;

public class SearchHistoryAdapter2 extends RecyclerView.Adapter {
    private List<SearchHistoryBean> items;
    private final SearchHistoryListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((SearchHistoryViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public SearchHistoryAdapter2(List<SearchHistoryBean> items, SearchHistoryListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<SearchHistoryBean> items) {
        this.items = items;
        notifyDataSetChanged();

    }

    public SearchHistoryViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_history, viewGroup, false);
        return new SearchHistoryViewHolder(view, this.listener);
    }

    public void bindHolder(SearchHistoryViewHolder rvHolder, int rvPosition) {
        // Positions come from getItemCount, so they stay below 20 and inside the list.
        rvHolder.bind(items.get(rvPosition));
    }

    @Override
    public int getItemCount() {
        // 35 entries give 20, 5 entries give 5, and a null list gives 0.
        return items != null ? (Math.min(items.size(), 20)) : 0;
    }

    static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        private SearchHistoryListener listener;
        /**
         * Set by bind and read on click; it stays null until the first bind.
         */
        private SearchHistoryBean item;

        void bind(SearchHistoryBean item) {
            this.item = item;
            nameView.setText(ResourceUtils.nullToEmpty(item.name));
        }

        SearchHistoryViewHolder(View itemView, SearchHistoryListener listener) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);

            this.listener = listener;
            ButterKnife.bind(this, itemView);
            // One listener per holder, set once here. It reads this.item at tap time, so rebinding
            // to another entry needs no new listener.
            itemView.setOnClickListener((v) -> {
                onItemClick(v);
            });
        }

        private void onItemClick(View v) {
            if (listener != null) {
                listener.OnClick(this.item);
            }
        }

    }

    public interface SearchHistoryListener {
        void OnClick(SearchHistoryBean item);

    }
}
