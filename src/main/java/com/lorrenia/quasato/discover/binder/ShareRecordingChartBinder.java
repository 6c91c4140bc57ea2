/*
 * Renders a shared recording chart row whose nested sublist is backed by a ShareRecordingAdapter.
 * The holder is built once with a divider decoration and the adapter, and the adapter's item
 * clicks are reported to the item action listener tagged with this binder's class. On each bind
 * the chart item is cast to ShareRecordingChartModel, the parent binds the common chart fields,
 * and the model's list replaces the adapter's data, which relies on createViewHolder having run
 * for that holder.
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
import com.lorrenia.quasato.discover.adapter.ShareRecordingAdapter;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.ShareRecordingChartModel;
import com.lorrenia.quasato.general.binder.BaseBinder;

import java.util.List;

public class ShareRecordingChartBinder extends ChartBinder {
    public ShareRecordingChartBinder(Context context, BaseBinder.ItemActionListener listener, OnChartClickListener chartListener) {
        super(context, listener, chartListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder = super.createViewHolder(inflater, parent);
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.discover_work_divider);
        final SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, drawable);
        // Done once per holder at creation; adding it during binding would stack another divider
        // on every rebind.
        viewHolder.sublist.addItemDecoration(spaceItemDecoration);
        ShareRecordingAdapter adapter = new ShareRecordingAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (listener != null) {
                    // The holder's item field is read at click time rather than captured at
                    // creation, so a recycled holder reports its current chart; a null listener
                    // silently ignores the click.
                    listener.onItemAction(ShareRecordingChartBinder.class, list, position, viewHolder.item);
                }
            }
        });
        viewHolder.sublist.setAdapter(adapter);
        return viewHolder;
    }

    @Override
    protected void bindItem(ViewHolder holder, ChartItem item) {
        // A ChartItem of any other type fails this cast with ClassCastException.
        ShareRecordingChartModel discoverRecordings = (ShareRecordingChartModel) item;
        bindChartData(holder, discoverRecordings);
    }

    protected void bindChartData(ViewHolder holder, ShareRecordingChartModel model) {
        // Common chart fields are bound before the list; getAdapter is cast to the
        // ShareRecordingAdapter set in createViewHolder.
        super.bindItem(holder, model);
        ((ShareRecordingAdapter) holder.sublist.getAdapter()).setData(model.list);
    }
}
