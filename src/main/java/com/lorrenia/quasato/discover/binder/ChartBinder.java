/*
 * Base for chart rows in a RecyclerView list, where each row shows a title, an action button and a
 * nested sublist, and subclasses fill the sublist for one ChartItem type. The list calls
 * onCreateViewHolder, which routes to createViewHolder to inflate the row and wire the action
 * click. It then calls onBindViewHolder, which casts the item and goes through bindChart to
 * bindItem. Subclasses override bindChart and call super.bindChart for the shared fields.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.general.binder.BaseBinder;

public abstract class ChartBinder<E extends ChartItem> extends BaseBinder {

    protected OnChartClickListener chartClickListener;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindChart((ViewHolder) holder, (E) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public ChartBinder(Context context, ItemActionListener actionListener, OnChartClickListener chartClickListener) {
        super(context, actionListener);
        this.chartClickListener = chartClickListener;
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discover_sublist, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Horizontal is the default here; subclasses that call this method can replace the layout
        // manager afterwards.
        holder.sublist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chartClickListener != null) {
                    // holder.item is read at click time, so a recycled holder reports the item it
                    // currently shows, not the one it showed when this listener was created.
                    chartClickListener.onItemClick(holder.item);
                }
            }
        });
        return holder;
    }

    /** Binds the chart; the binders override it under this name or as bindItem. */
    protected void bindChart(ViewHolder holder, E item) {
        bindItem(holder, item);
    }

    /**
     * Stores the item on the holder so the action click and the sublist callbacks can report it,
     * then fills the title and action text.
     */
    protected void bindItem(ViewHolder holder, E item) {
        holder.item = item;
        holder.title.setText(item.title);
        holder.action.setText(item.actionText);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ChartItem item;
        @BindView(R.id.txt_title)
        public TextView   title;
        @BindView(R.id.txt_summary)
        public TextView   summary;
        @BindView(R.id.btn_action)
        public TextView   action;
        @BindView(R.id.rcc_sublist)
        public RecyclerView sublist;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnChartClickListener {
        void onItemClick(ChartItem item);
    }
}
