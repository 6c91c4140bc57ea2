/*
 * Binds the views of BasePullRecyclerViewFragment's layout into its protected fields, routes
 * clicks on the refresh area to reConnect(), and undoes both in unbind(). Each lookup in source is
 * a required one, so a missing id or a view of the wrong type makes the constructor throw.
 * unbind() nulls the target reference first, so it can run only once, and a second call throws
 * IllegalStateException.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class BasePullRecyclerViewFragment_ViewBinding implements Unbinder {
  private BasePullRecyclerViewFragment target;

  /**
   * Kept separately because unbind() clears target.layoutRefresh before it removes the click
   * listener.
   */
  private View layoutRefreshView;

  public BasePullRecyclerViewFragment_ViewBinding(final BasePullRecyclerViewFragment target,
      View source) {
    this.target = target;

    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fragmentBasePullRecyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.emptyView = butterknife.internal.Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyView'");
    target.ivStarIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'ivStarIcon'", ImageView.class);
    target.tvMessage1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field 'tvMessage1'", TextView.class);
    target.tvMessage2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
    target.tvRefresh = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
    target.layoutRefresh = butterknife.internal.Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'layoutRefresh' and method 'reConnect'");
    layoutRefreshView = target.layoutRefresh;
    // DebouncingOnClickListener drops clicks that come too close together, so rapid taps reach
    // reConnect() once.
    layoutRefreshView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.reConnect();
      }
    });
    target.layoutNoDataContent = butterknife.internal.Utils.findRequiredView(source, R.id.ll_nodata_content, "field 'layoutNoDataContent'");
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
    target.layoutRefresh = null;
    target.layoutNoDataContent = null;

    // Uses the saved reference, since target.layoutRefresh is already null at this point.
    layoutRefreshView.setOnClickListener(null);
    layoutRefreshView = null;
  }
}
