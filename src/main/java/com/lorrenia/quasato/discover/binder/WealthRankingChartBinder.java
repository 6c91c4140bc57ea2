/*
 * Renders a wealth ranking chart row whose nested sublist uses a WealthRankingChartAdapter,
 * without a divider decoration. createViewHolder installs the adapter once and routes its item
 * clicks to the item action listener; each bind casts the item to WealthRankingChartModel, lets
 * the parent fill the common chart fields, and passes the model's list to that adapter.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.discover.adapter.WealthRankingChartAdapter;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.WealthRankingChartModel;
import com.lorrenia.quasato.general.binder.BaseBinder;

import java.util.List;

public class WealthRankingChartBinder extends ChartBinder {
    public WealthRankingChartBinder(Context context, BaseBinder.ItemActionListener listener, OnChartClickListener chartListener) {
        super(context, listener, chartListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder = super.createViewHolder(inflater, parent);
        WealthRankingChartAdapter adapter = new WealthRankingChartAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (listener != null) {
                    // viewHolder.item is read at click time, so it matches whichever chart the
                    // holder shows then; nothing is reported without a listener.
                    listener.onItemAction(WealthRankingChartBinder.class, list, position, viewHolder.item);
                }
            }
        });
        viewHolder.sublist.setAdapter(adapter);
        return viewHolder;
    }

    @Override
    protected void bindItem(ViewHolder holder, ChartItem item) {
        // Any ChartItem other than a WealthRankingChartModel throws ClassCastException at this
        // cast.
        WealthRankingChartModel starRankingChartModel = (WealthRankingChartModel) item;
        bindChartData(holder, starRankingChartModel);
    }

    protected void bindChartData(ViewHolder holder, WealthRankingChartModel model) {
        // Shared fields are bound by the parent first; the adapter cast relies on the
        // WealthRankingChartAdapter set in createViewHolder.
        super.bindItem(holder, model);
        ((WealthRankingChartAdapter) holder.sublist.getAdapter()).setData(model.list);
    }
}
