/*
 * Binds LobbyCollabFragment's annotated view fields from the inflated layout and wires the
 * ll_nodata_refresh view to clickRefresh through a debouncing click listener. unbind nulls those
 * fields and detaches the listener, so views are not held after the binding is released.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class LobbyCollabFragment_ViewBinding implements Unbinder {
  private LobbyCollabFragment target;

  private View viewNodataRefresh;

  public LobbyCollabFragment_ViewBinding(final LobbyCollabFragment target, View source) {
    this.target = target;

    View view;
    // findRequired throws if the id is missing or the view has another type; the quoted
    // description names the field in that error.
    target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", TypeRecyclerView.class);
    target.lytLoading = Utils.findRequiredViewAsType(source, R.id.lyt_loading, "field 'lytLoading'", STLoadingView.class);
    target.mLytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'mLytError'");
    target.mNetError = Utils.findRequiredView(source, R.id.tv_message_1, "field 'mNetError'");
    target.mEmptyContent = Utils.findRequiredView(source, R.id.tv_message_no_content, "field 'mEmptyContent'");
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.ns_view, "field 'mNestedScrollView'", NestedScrollView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'clickRefresh'");
    // Kept so unbind can remove the click listener from this view.
    viewNodataRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickRefresh(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LobbyCollabFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing things
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRccList = null;
    target.lytLoading = null;
    target.mLytError = null;
    target.mNetError = null;
    target.mEmptyContent = null;
    target.mNestedScrollView = null;
    target.mRefreshLayout = null;

    viewNodataRefresh.setOnClickListener(null);
    viewNodataRefresh = null;
  }
}
