/*
 * Binds SongDetailCollabFragment's list, empty panel and scroll container fields by id from the
 * inflated view, and reads one dimension into margin100. Only the refresh row gets a click
 * handler, which calls reConnect, and that row is also kept here so unbind can detach the
 * listener. A required view that is missing or of the wrong type makes the constructor throw.
 * unbind clears every view field it set, and a second unbind throws IllegalStateException.
 */
package com.lorrenia.quasato.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class SongDetailCollabFragment_ViewBinding implements Unbinder {
    private SongDetailCollabFragment target;

    /**
     * This is the same view as target.layoutRefresh, kept separately because unbind nulls the
     * fragment field before it clears the listener.
     */
    private View layoutRefreshView;

    public SongDetailCollabFragment_ViewBinding(final SongDetailCollabFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragmentBasePullRecyclerView, "field 'recyclerView'", XRecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyView'");
        target.ivStarIcon = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'ivStarIcon'", ImageView.class);
        target.tvMessage1 = Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field 'tvMessage1'", TextView.class);
        target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
        target.tvRefresh = Utils.findRequiredViewAsType(source, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'layoutRefresh' and method 'reConnect'");
        target.layoutRefresh = view;
        layoutRefreshView = view;
        // The click goes through ButterKnife's debouncing listener to reConnect, so quick repeated
        // taps do not start several reloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reConnect();
            }
        });
        target.layoutNoDataContent = Utils.findRequiredView(source, R.id.ll_nodata_content, "field 'layoutNoDataContent'");
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.comment_nsv, "field 'nestedScrollView'", NestedScrollView.class);
        target.layoutContainerEmpty = Utils.findRequiredViewAsType(source, R.id.layout_container_empty, "field 'layoutContainerEmpty'", FrameLayout.class);

        // The dimension is converted to whole pixels with the resources of the layout's own
        // context, so it follows that context's density.
        Context context = source.getContext();
        target.margin100 = context.getResources().getDimensionPixelSize(R.dimen.margin_normal_80);
    }

    @Override
    public void unbind() {
        SongDetailCollabFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // this.target is cleared first, which makes a second unbind fail at the check above.
        this.target = null;

        // margin100 is an int, so it is left as it is.
        target.recyclerView = null;
        target.emptyView = null;
        target.ivStarIcon = null;
        target.tvMessage1 = null;
        target.tvMessage2 = null;
        target.tvRefresh = null;
        target.layoutRefresh = null;
        target.layoutNoDataContent = null;
        target.nestedScrollView = null;
        target.layoutContainerEmpty = null;

        // Detaching the listener drops the anonymous class that holds the fragment, so the view no
        // longer keeps the fragment reachable through it.
        layoutRefreshView.setOnClickListener(null);
        layoutRefreshView = null;
    }
}
