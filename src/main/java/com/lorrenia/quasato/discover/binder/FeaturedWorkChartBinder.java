/*
 * Renders a featured work chart row whose nested sublist lists works through a WorkChartAdapter.
 * createViewHolder builds each holder once, adds a divider decoration and installs the adapter,
 * whose clicks go to the item action listener. bindItem then casts the chart item, and
 * bindChartData fills the shared chart fields through the parent before handing the model's list
 * to that adapter, so the adapter must be installed before any bind.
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
import com.lorrenia.quasato.discover.chart.FeaturedWorkChartModel;
import com.lorrenia.quasato.general.binder.BaseBinder;

import java.util.List;

public class FeaturedWorkChartBinder extends ChartBinder {
    public FeaturedWorkChartBinder(Context context, BaseBinder.ItemActionListener listener, OnChartClickListener chartListener) {
        super(context, listener, chartListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder = super.createViewHolder(inflater, parent);
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.discover_work_divider);
        // Adding the decoration at creation, not in bindChartData, gives each holder one divider
        // however many times it is rebound.
        final SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, drawable);
        viewHolder.sublist.addItemDecoration(spaceItemDecoration);
        WorkChartAdapter adapter = new WorkChartAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (listener != null) {
                    // viewHolder.item is read when the click happens, so the action carries
                    // whatever item the holder holds at that moment; clicks are dropped when no
                    // listener was supplied.
                    listener.onItemAction(FeaturedWorkChartBinder.class, list, position, viewHolder.item);
                }
            }
        });
        viewHolder.sublist.setAdapter(adapter);
        return viewHolder;
    }

    @Override
    protected void bindItem(ViewHolder holder, ChartItem item) {
        // The item must be a FeaturedWorkChartModel; any other ChartItem throws ClassCastException
        // here.
        FeaturedWorkChartModel featuredWorkChartModel = (FeaturedWorkChartModel) item;
        bindChartData(holder, featuredWorkChartModel);
    }

    protected void bindChartData(ViewHolder holder, FeaturedWorkChartModel model) {
        // The parent's shared fields are bound first; the adapter cast only holds because
        // createViewHolder installed a WorkChartAdapter on this sublist.
        super.bindItem(holder, model);
        ((WorkChartAdapter) holder.sublist.getAdapter()).setData(model.list);
    }
}
