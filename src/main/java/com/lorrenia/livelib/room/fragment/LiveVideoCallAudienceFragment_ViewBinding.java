/*
 * Binds the six @BindView fields of LiveVideoCallAudienceFragment by looking up each view id in
 * the given root view, and unbind sets the same fields back to null. Each lookup throws if its id
 * is missing or, for typed fields, if the view is of another class. A layout change that drops one
 * of these ids therefore fails at bind time.
 */
package com.lorrenia.livelib.room.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.livelib.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class LiveVideoCallAudienceFragment_ViewBinding implements Unbinder {
  private LiveVideoCallAudienceFragment target;

  public LiveVideoCallAudienceFragment_ViewBinding(LiveVideoCallAudienceFragment target,
      View source) {
    this.target = target;

    // The quoted field name is used only in the exception message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
    target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
    target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
    target.mRefreshView = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'mRefreshView'");
    target.ivStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'ivStar'", ImageView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lyt_loading, "field 'mLoadingView'", STLoadingView.class);
  }

  @Override
  public void unbind() {
    LiveVideoCallAudienceFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytError = null;
    target.tvMessage2 = null;
    target.mRefreshView = null;
    target.ivStar = null;
    target.mLoadingView = null;
  }
}
