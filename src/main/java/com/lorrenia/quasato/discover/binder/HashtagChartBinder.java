/*
 * Shows a hashtag chart row whose sublist lays tags out in wrapping rows with FlexboxLayoutManager
 * and is filled by HashtagAdapter. Unlike the collab and friend binders, createViewHolder inflates
 * its own layout instead of calling the base method, so it repeats the action-button wiring
 * itself. bindHashtag fills the shared fields through the base bindChart, then gives the item's
 * list to the adapter.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.discover.adapter.HashtagAdapter;
import com.lorrenia.quasato.discover.chart.HashChartData;

import java.util.List;

public class HashtagChartBinder extends ChartBinder<HashChartData> {

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindHashtag((ViewHolder) holder, (HashChartData) item);
    }

    @Override
    protected void bindChart(ViewHolder holder, HashChartData item) {
        bindHashtag(holder, item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public HashtagChartBinder(Context context, ItemActionListener actionListener, OnChartClickListener chartClickListener) {
        super(context, actionListener, chartClickListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // This layout must hold every id the base ViewHolder binds (title, summary, action and
        // sublist), or the holder constructor throws.
        View view = inflater.inflate(R.layout.item_discover_hashtag_sublist, parent, false);
        // findViewById returns null if the layout lacks scroll_view, and this line would then
        // throw.
        view.findViewById(R.id.scroll_view).setEnabled(false);
        final ViewHolder holder = new ViewHolder(view);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP);
        holder.sublist.setLayoutManager(flexboxLayoutManager);
        holder.sublist.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The dimension is read on every offset query. Each side gets the full value, so
                // two neighbouring tags end up twice that far apart.
                int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_normal_5);
                outRect.left = padding;
                outRect.right = padding;
                outRect.bottom = padding;
                outRect.top = padding;
            }
        });
        // Needed because the base createViewHolder, which normally sets this click, is not called
        // here.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chartClickListener != null) {
                    chartClickListener.onItemClick(holder.item);
                }
            }
        });
        HashtagAdapter subAdapter = new HashtagAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List items, int pos) {
                if (listener != null) {
                    listener.onItemAction(HashtagChartBinder.class, items, pos, holder.item);
                }
            }
        });
        holder.sublist.setAdapter(subAdapter);
        return holder;
    }

    protected void bindHashtag(ViewHolder holder, HashChartData item) {
        super.bindChart(holder, item);
        // The cast matches the adapter installed in createViewHolder.
        HashtagAdapter subAdapter = (HashtagAdapter) holder.sublist.getAdapter();
        subAdapter.setData(item.list);
    }
}
