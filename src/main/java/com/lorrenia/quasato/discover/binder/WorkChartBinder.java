/*
 * Renders a work chart row whose nested sublist shows recordings through a WorkChartAdapter. Each
 * holder is built once with a divider decoration and the adapter, and the adapter's item clicks
 * reach the item action listener tagged with this binder's class. Binding casts the chart item to
 * DiscoverRecordings, binds the common chart fields through the parent, then replaces the
 * adapter's data with the model's list.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorrenia.common.view.decoration.SpaceItemDecoration;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.discover.adapter.WorkChartAdapter;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.DiscoverRecordings;
import com.lorrenia.quasato.general.binder.BaseBinder;

import java.util.List;

public class WorkChartBinder extends ChartBinder {
    public WorkChartBinder(Context context, BaseBinder.ItemActionListener listener, OnChartClickListener chartListener) {
        super(context, listener, chartListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder = super.createViewHolder(inflater, parent);
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.discover_work_divider);
        final SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, drawable);
        // Added at creation instead of in binding so each holder carries one divider regardless of
        // how often it is rebound.
        viewHolder.sublist.addItemDecoration(spaceItemDecoration);
        WorkChartAdapter adapter = new WorkChartAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (listener != null) {
                    // The item field is read when the click happens, so a reused holder reports
                    // its current chart; without a listener the click is ignored.
                    listener.onItemAction(WorkChartBinder.class, list, position, viewHolder.item);
                }
            }
        });
        viewHolder.sublist.setAdapter(adapter);
        return viewHolder;
    }

    @Override
    protected void bindItem(ViewHolder holder, ChartItem item) {
        // The item has to be a DiscoverRecordings; other ChartItem types throw ClassCastException.
        DiscoverRecordings discoverRecordings = (DiscoverRecordings) item;
        bindChartData(holder, discoverRecordings);
    }

    protected void bindChartData(ViewHolder holder, DiscoverRecordings model) {
        // Parent binding runs before the list update, and the adapter cast depends on
        // createViewHolder having installed a WorkChartAdapter.
        super.bindItem(holder, model);
        ((WorkChartAdapter) holder.sublist.getAdapter()).setData(model.list);
    }
}
