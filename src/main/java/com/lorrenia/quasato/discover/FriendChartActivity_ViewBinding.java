/*
 * Connects FriendChartActivity to its layout for ButterKnife. The constructor looks up each view
 * the activity uses, stores it in the activity's fields, routes taps on four views to
 * onViewClicked through debounced listeners, and reads the title fade distance from resources.
 * unbind reverses this by clearing the fields and detaching the listeners, and it may run only
 * once.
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

public class FriendChartActivity_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; null afterwards marks the binding as already released.
     */
    private FriendChartActivity target;

    /**
     * The four clickable views are kept here so unbind can remove their listeners even after the
     * activity's fields are cleared.
     */
    private View viewInviteTv;
    private View viewBackIv;
    private View viewNodataRefresh;
    private View viewChartReasonIv;

    public FriendChartActivity_ViewBinding(FriendChartActivity target) {
        // When only the activity is given, the window's decor view is the root searched for views.
        this(target, target.getWindow().getDecorView());
    }

    public FriendChartActivity_ViewBinding(final FriendChartActivity target, View source) {
        this.target = target;

        // Each required lookup fails with an exception naming the field or method from the
        // description string when the id is missing or, for typed lookups, when the view has
        // another class.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.periodTv = Utils.findRequiredViewAsType(source, R.id.period_tv, "field 'periodTv'", TextView.class);
        target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
        viewInviteTv = Utils.findRequiredView(source, R.id.invite_tv, "field 'inviteTv' and method 'onViewClicked'");
        target.inviteTv = viewInviteTv;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so a quick double tap does not run onViewClicked twice.
        viewInviteTv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClicked(p);
            }
        });
        target.lytTitle = Utils.findRequiredView(source, R.id.lyt_title, "field 'lytTitle'");
        viewNodataRefresh = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'onViewClicked'");
        viewNodataRefresh.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClicked(p);
            }
        });
        viewBackIv = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
        viewBackIv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClicked(p);
            }
        });
        viewChartReasonIv = Utils.findRequiredView(source, R.id.chart_reason_iv, "method 'onViewClicked'");
        viewChartReasonIv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClicked(p);
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // The dimension is converted to whole pixels; the activity uses it as the scroll distance
        // for the title fade.
        target.mTitleScrollMax = res.getDimensionPixelSize(R.dimen.margin_normal_100);
    }

    @Override
    public void unbind() {
        FriendChartActivity target = this.target;
        // A second unbind throws instead of repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.titleTv = null;
        target.periodTv = null;
        target.lytError = null;
        target.inviteTv = null;
        target.lytTitle = null;

        viewInviteTv.setOnClickListener(null);
        viewInviteTv = null;
        viewNodataRefresh.setOnClickListener(null);
        viewNodataRefresh = null;
        viewBackIv.setOnClickListener(null);
        viewBackIv = null;
        viewChartReasonIv.setOnClickListener(null);
        viewChartReasonIv = null;
    }
}
