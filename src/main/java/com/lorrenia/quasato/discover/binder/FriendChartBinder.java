/*
 * Shows a friend chart row whose sublist keeps the base horizontal layout and is filled by
 * FriendChartAdapter. createViewHolder adds the adapter to the base row. bindFriend fills the
 * shared fields through the base class, then gives the item's list to that adapter. Taps on
 * entries reach the item action listener together with the parent chart.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.discover.adapter.FriendChartAdapter;
import com.lorrenia.quasato.discover.chart.FriendChartData;

import java.util.List;

public class FriendChartBinder extends ChartBinder<FriendChartData> {

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindFriend((ViewHolder) holder, (FriendChartData) item);
    }

    @Override
    protected void bindChart(ViewHolder holder, FriendChartData item) {
        bindFriend(holder, item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public FriendChartBinder(Context context, ItemActionListener actionListener, OnChartClickListener chartClickListener) {
        super(context, actionListener, chartClickListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final ViewHolder holder = super.createViewHolder(inflater, parent);
        FriendChartAdapter subAdapter = new FriendChartAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List items, int pos) {
                if (listener != null) {
                    // holder.item is read when the entry is tapped, so it is the chart currently
                    // bound to this row.
                    listener.onItemAction(FriendChartBinder.class, items, pos, holder.item);
                }
            }
        });
        holder.sublist.setAdapter(subAdapter);
        return holder;
    }

    protected void bindFriend(ViewHolder holder, FriendChartData item) {
        // Goes to the base bindChart directly; calling the overridden bindChart would come back
        // here and recurse.
        super.bindChart(holder, item);
        // Relies on the adapter installed in createViewHolder.
        FriendChartAdapter subAdapter = (FriendChartAdapter) holder.sublist.getAdapter();
        subAdapter.setData(item.list);
    }
}
