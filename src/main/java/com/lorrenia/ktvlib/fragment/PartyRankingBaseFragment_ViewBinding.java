/*
 * Binds PartyRankingBaseFragment's list, swipe-refresh layout and content container from the
 * inflated layout. Each lookup is type-checked and throws when the id is missing or the view has
 * the wrong class. No click listeners are set, so unbind only clears the three fields and marks
 * the binding as used, and a second unbind throws.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class PartyRankingBaseFragment_ViewBinding implements Unbinder {
  private PartyRankingBaseFragment target;

  public PartyRankingBaseFragment_ViewBinding(PartyRankingBaseFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ranking_list, "field 'mRecyclerView'", TypeRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", ContentContainer.class);
  }

  @Override
  public void unbind() {
    PartyRankingBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first is what makes a repeated unbind fail with
    // IllegalStateException.
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.contentContainer = null;
  }
}
