/*
 * Shows a collab chart row whose sublist is a vertical list filled by CollabChartAdapter.
 * createViewHolder builds on the base row, switches the sublist to vertical, adds a divider
 * decoration and installs the adapter. bindCollab fills the shared fields through the base class
 * and hands the item's list to that same adapter. Taps on a sublist entry go to the item action
 * listener together with the parent chart item.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.discover.adapter.CollabChartAdapter;
import com.lorrenia.quasato.discover.chart.CollabChartItem;

import java.util.List;

public class CollabChartBinder extends ChartBinder<CollabChartItem> {

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindCollab((ViewHolder) holder, (CollabChartItem) item);
    }

    @Override
    protected void bindChart(ViewHolder holder, CollabChartItem item) {
        bindCollab(holder, item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public CollabChartBinder(Context context, ItemActionListener actionListener, OnChartClickListener chartClickListener) {
        super(context, actionListener, chartClickListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final ViewHolder holder = super.createViewHolder(inflater, parent);
        // Replaces the horizontal layout manager that the base method set.
        holder.sublist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.sublist.addItemDecoration(new RecyclerView.ItemDecoration() {

            Paint paint = new Paint();

            // The colour and inset are read once per decoration, and so once per holder, in the
            // initializer below.
            int inset = 0;

            {
                paint.setColor(context.getResources().getColor(R.color.c_black_15));
                inset = context.getResources().getDimensionPixelSize(R.dimen.margin_normal_138);
            }

            // Draws a divider above every row but the first, inset on the start side.
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                final int childCount = parent.getChildCount();
                // The loop starts at 1, so the first attached child gets no line, whatever its
                // adapter position. For example, with an inset of 40 px and a row spanning 0 to
                // 1080, left-to-right draws from 40 to 1080 and right-to-left draws from 0 to
                // 1040.
                for (int i = 1; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    if (ResourceUtils.isRtl()) {
                        c.drawLine(child.getLeft(), child.getTop(), child.getWidth() - inset, child.getTop(), paint);
                    } else {
                        c.drawLine(inset, child.getTop(), child.getRight(), child.getTop(), paint);
                    }
                }
            }
        });
        CollabChartAdapter subAdapter = new CollabChartAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List items, int pos) {
                // Passes this binder's class together with holder.item, the chart that the tapped
                // entry belongs to.
                if (listener != null) {
                    listener.onItemAction(CollabChartBinder.class, items, pos, holder.item);
                }
            }
        });
        holder.sublist.setAdapter(subAdapter);
        return holder;
    }

    protected void bindCollab(ViewHolder holder, CollabChartItem item) {
        // super.bindChart is needed here: calling bindChart would dispatch back to the override
        // above and recurse without end.
        super.bindChart(holder, item);
        // The cast holds only for holders made by createViewHolder above, which installs this
        // adapter.
        CollabChartAdapter subAdapter = (CollabChartAdapter) holder.sublist.getAdapter();
        subAdapter.setData(item.list);
    }
}
