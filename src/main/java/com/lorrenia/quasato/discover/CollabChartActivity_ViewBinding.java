/*
 * Connects CollabChartActivity's fields to its views by id and routes the retry, back and info
 * buttons to onViewClick. The constructor fails with the field or method name when a view is
 * missing. It also reads the title scroll distance in pixels. unbind clears the fields and
 * listeners and may run only once. The one-argument constructor uses the window's decor view, so
 * the content view must already be set.
 */
package com.lorrenia.quasato.discover;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class CollabChartActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind; a second unbind then throws.
     */
    private CollabChartActivity target;

    /**
     * These views are kept so unbind can remove their click listeners.
     */
    private View refreshView;
    private View backView;
    private View chartReasonView;

    public CollabChartActivity_ViewBinding(CollabChartActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CollabChartActivity_ViewBinding(final CollabChartActivity target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.periodTv = Utils.findRequiredViewAsType(source, R.id.period_tv, "field 'periodTv'", TextView.class);
        target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
        target.lytTitle = Utils.findRequiredView(source, R.id.lyt_title, "field 'lytTitle'");
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'onViewClick'");
        refreshView = view;
        // Each debounced listener forwards to onViewClick, which chooses the action from the
        // clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.chart_reason_iv, "method 'onViewClick'");
        chartReasonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize rounds to whole pixels and makes any non-zero size at least one
        // pixel.
        target.mTitleScrollMax = res.getDimensionPixelSize(R.dimen.margin_normal_100);
    }

    @Override
    public void unbind() {
        CollabChartActivity target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.titleTv = null;
        target.periodTv = null;
        target.lytError = null;
        target.lytTitle = null;

        refreshView.setOnClickListener(null);
        refreshView = null;
        backView.setOnClickListener(null);
        backView = null;
        chartReasonView.setOnClickListener(null);
        chartReasonView = null;
    }
}
