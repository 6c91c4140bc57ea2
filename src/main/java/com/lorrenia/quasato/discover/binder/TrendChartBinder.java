/*
 * Renders a picture ranking chart row, reusing PictureRankAdapter for its nested sublist. The
 * holder is set up once with a divider decoration and the adapter, whose item clicks are forwarded
 * to the item action listener. Each bind casts the item to PictureChartModel, lets the parent bind
 * the common chart fields, then feeds the adapter the model's list, swapping a null list for an
 * empty one so the adapter never receives null.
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
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.PictureChartModel;
import com.lorrenia.quasato.general.binder.BaseBinder;
import com.lorrenia.quasato.trend.adapter.PictureRankAdapter;

import java.util.Collections;
import java.util.List;

public class TrendChartBinder extends ChartBinder {
    public TrendChartBinder(Context context, BaseBinder.ItemActionListener listener, OnChartClickListener chartListener) {
        super(context, listener, chartListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder = super.createViewHolder(inflater, parent);
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.discover_work_divider);
        final SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, drawable);
        // Attached once at creation so rebinding the holder never adds a second divider.
        viewHolder.sublist.addItemDecoration(spaceItemDecoration);
        PictureRankAdapter adapter = new PictureRankAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (listener != null) {
                    // viewHolder.item is looked up when the click fires, so the reported item
                    // follows the holder's current binding; clicks are ignored without a listener.
                    listener.onItemAction(TrendChartBinder.class, list, position, viewHolder.item);
                }
            }
        }, -1);
        viewHolder.sublist.setAdapter(adapter);
        return viewHolder;
    }

    @Override
    protected void bindItem(ViewHolder holder, ChartItem item) {
        // Any ChartItem that is not a PictureChartModel throws ClassCastException at this cast.
        PictureChartModel chartModel = (PictureChartModel) item;
        bindChartData(holder, chartModel);
    }

    protected void bindChartData(ViewHolder holder, PictureChartModel model) {
        super.bindItem(holder, model);
        PictureRankAdapter adapter = (PictureRankAdapter) holder.sublist.getAdapter();
        // A model with a null list clears the sublist: the adapter gets an empty list, so a holder
        // previously showing ten pictures shows none instead of keeping the old ten.
        if (model.list == null) {
            adapter.setData(Collections.emptyList());
        } else {
            adapter.setData(model.list);
        }
    }
}
