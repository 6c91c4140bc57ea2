/*
 * Binds PartyRankBaseFragment's seven view fields from the inflated layout and wires the refresh
 * area to onRefresh and the reason icon to clickReason through debounced listeners. Both clickable
 * views are kept here so unbind can detach their listeners after setting every fragment field to
 * null.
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
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class PartyRankBaseFragment_ViewBinding implements Unbinder {
  private PartyRankBaseFragment target;

  private View refreshButton;

  private View reasonButton;

  public PartyRankBaseFragment_ViewBinding(final PartyRankBaseFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", TypeRecyclerView.class);
    // lytError is looked up as a plain View, so unlike the typed lookups around it no class check
    // is made.
    target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
    target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
    // The same view becomes mRefreshView on the fragment and refreshButton here, the second copy
    // being the one unbind uses to remove the listener.
    view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'mRefreshView' and method 'onRefresh'");
    target.mRefreshView = view;
    refreshButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefresh(p0);
      }
    });
    target.ivStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'ivStar'", ImageView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lyt_loading, "field 'mLoadingView'", STLoadingView.class);
    view = Utils.findRequiredView(source, R.id.rank_reason_iv, "field 'ivReason' and method 'clickReason'");
    // castView throws if the view at rank_reason_iv is not an ImageView.
    target.ivReason = Utils.castView(view, R.id.rank_reason_iv, "field 'ivReason'", ImageView.class);
    reasonButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // clickReason takes no argument, so the tapped view is dropped here.
        target.clickReason();
      }
    });
  }

  @Override
  public void unbind() {
    PartyRankBaseFragment target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytError = null;
    target.tvMessage2 = null;
    target.mRefreshView = null;
    target.ivStar = null;
    target.mLoadingView = null;
    target.ivReason = null;

    // Listeners are removed after the fragment fields are cleared, so no later tap reaches the
    // fragment.
    refreshButton.setOnClickListener(null);
    refreshButton = null;
    reasonButton.setOnClickListener(null);
    reasonButton = null;
  }
}
