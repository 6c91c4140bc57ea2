/*
 * Binds BasePullRecyclerViewFragment's list, empty panel, loading view and message texts from the
 * inflated layout. It attaches click handlers to two of them: the refresh text calls clickRefresh
 * and the no-data refresh row calls reConnect. Both clickable views are kept in fields so unbind
 * can remove their listeners after clearing every bound field. A second unbind throws because
 * target is already cleared.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class BasePullRecyclerViewFragment_ViewBinding implements Unbinder {
    private BasePullRecyclerViewFragment target;

    private View refreshView;

    private View reconnectView;

    public BasePullRecyclerViewFragment_ViewBinding(final BasePullRecyclerViewFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragmentBasePullRecyclerView, "field 'recyclerView'", XRecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyView'");
        target.ivStarIcon = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'ivStarIcon'", ImageView.class);
        target.tvMessage1 = Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field 'tvMessage1'", TextView.class);
        target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
        View view;
        // This view serves both as the tvRefresh field and as a click source, so it is found once
        // and then cast; the description string names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.tv_refresh, "field 'tvRefresh' and method 'clickRefresh'");
        target.tvRefresh = Utils.castView(view, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
        refreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // clickRefresh receives the clicked view, while reConnect below takes no argument.
                target.clickRefresh(v);
            }
        });
        target.lytLoading = Utils.findRequiredViewAsType(source, R.id.lyt_loading, "field 'lytLoading'", STLoadingView.class);
        target.tvStartSing = Utils.findRequiredViewAsType(source, R.id.tv_start_sing, "field 'tvStartSing'", TextView.class);
        // layoutRefresh is declared as a plain View, so it is stored without a cast.
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'layoutRefresh' and method 'reConnect'");
        target.layoutRefresh = view;
        reconnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reConnect();
            }
        });
    }

    @Override
    public void unbind() {
        BasePullRecyclerViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.emptyView = null;
        target.ivStarIcon = null;
        target.tvMessage1 = null;
        target.tvMessage2 = null;
        target.tvRefresh = null;
        target.lytLoading = null;
        target.tvStartSing = null;
        target.layoutRefresh = null;

        // The saved view references still reach the views after the fragment fields are nulled, so
        // listeners can be detached last.
        refreshView.setOnClickListener(null);
        refreshView = null;
        reconnectView.setOnClickListener(null);
        reconnectView = null;
    }
}
