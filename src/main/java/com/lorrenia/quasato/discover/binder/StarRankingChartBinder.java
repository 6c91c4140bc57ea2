/*
 * Renders a star ranking chart row whose nested sublist shows entries through a
 * StarRankingChartAdapter, with no divider decoration. The holder gets its adapter once at
 * creation and forwards item clicks to the item action listener; each bind casts the item to
 * StarRankingChartModel, lets the parent fill the shared chart fields, then gives the model's list
 * to the adapter.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.discover.adapter.StarRankingChartAdapter;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.StarRankingChartModel;
import com.lorrenia.quasato.general.binder.BaseBinder;

import java.util.List;

public class StarRankingChartBinder extends ChartBinder {
    public StarRankingChartBinder(Context context, BaseBinder.ItemActionListener listener, OnChartClickListener chartListener) {
        super(context, listener, chartListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder = super.createViewHolder(inflater, parent);
        StarRankingChartAdapter adapter = new StarRankingChartAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (listener != null) {
                    // The item is read from the holder when the click occurs, so it matches the
                    // chart bound at that time; with no listener nothing happens.
                    listener.onItemAction(StarRankingChartBinder.class, list, position, viewHolder.item);
                }
            }
        });
        viewHolder.sublist.setAdapter(adapter);
        return viewHolder;
    }

    @Override
    protected void bindItem(ViewHolder holder, ChartItem item) {
        // Only a StarRankingChartModel passes this cast; other ChartItem types throw
        // ClassCastException.
        StarRankingChartModel starRankingChartModel = (StarRankingChartModel) item;
        bindChartData(holder, starRankingChartModel);
    }

    protected void bindChartData(ViewHolder holder, StarRankingChartModel model) {
        // Parent binding first, then the list; the adapter cast depends on createViewHolder having
        // installed a StarRankingChartAdapter.
        super.bindItem(holder, model);
        ((StarRankingChartAdapter) holder.sublist.getAdapter()).setData(model.list);
    }

}
