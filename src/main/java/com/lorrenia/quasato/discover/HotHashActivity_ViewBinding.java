/*
 * Connects HotHashActivity to its layout for ButterKnife. The constructor finds the required
 * views, stores them in the activity's fields, sends taps on the prompt icon, the refresh view and
 * the back icon to onViewClick through debounced listeners, and reads the title fade distance.
 * unbind clears those fields and listeners, and it may run only once.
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

public class HotHashActivity_ViewBinding implements Unbinder {
    private HotHashActivity target;

    /**
     * Views with listeners are kept here so unbind can detach them after the activity's fields are
     * nulled.
     */
    private View viewReasonIv;
    private View viewNodataRefresh;
    private View viewBackIv;

    public HotHashActivity_ViewBinding(HotHashActivity target) {
        // When only the activity is given, the window's decor view is the root searched for views.
        this(target, target.getWindow().getDecorView());
    }

    public HotHashActivity_ViewBinding(final HotHashActivity target, View source) {
        this.target = target;

        // Each required lookup throws with its description string if the id is absent or, when
        // typed, if the view has another class.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.periodTv = Utils.findRequiredViewAsType(source, R.id.period_tv, "field 'periodTv'", TextView.class);
        target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
        target.lytTitle = Utils.findRequiredView(source, R.id.lyt_title, "field 'lytTitle'");
        // One lookup serves both the reasonIv field and the click handler.
        viewReasonIv = Utils.findRequiredView(source, R.id.chart_reason_iv, "field 'reasonIv' and method 'onViewClick'");
        target.reasonIv = viewReasonIv;
        // Debouncing stops a fast double tap from running onViewClick twice.
        viewReasonIv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
        viewNodataRefresh = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'onViewClick'");
        viewNodataRefresh.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
        viewBackIv = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClick'");
        viewBackIv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // The dimension is converted to whole pixels for mTitleScrollMax.
        target.mTitleScrollMax = res.getDimensionPixelSize(R.dimen.margin_normal_100);
    }

    @Override
    public void unbind() {
        HotHashActivity target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.titleTv = null;
        target.periodTv = null;
        target.lytError = null;
        target.lytTitle = null;
        target.reasonIv = null;

        viewReasonIv.setOnClickListener(null);
        viewReasonIv = null;
        viewNodataRefresh.setOnClickListener(null);
        viewNodataRefresh = null;
        viewBackIv.setOnClickListener(null);
        viewBackIv = null;
    }
}
