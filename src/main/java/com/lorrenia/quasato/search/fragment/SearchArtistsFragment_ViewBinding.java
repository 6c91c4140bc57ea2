/*
 * Binds SearchArtistsFragment to its layout the way ButterKnife does. The constructor looks up
 * each required view by id and assigns the fragment's fields. It also wires debounced click
 * listeners on the refresh and feedback views to reConnect and goFeedBack, and converts two
 * dimension resources to pixels. unbind reverses this by nulling the fields and removing both
 * listeners, and it can be called only once.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class SearchArtistsFragment_ViewBinding implements Unbinder {
  private SearchArtistsFragment target;

  /**
   * Kept so unbind can detach the click listener from this view.
   */
  private View refreshView;

  private View feedbackView;

  public SearchArtistsFragment_ViewBinding(final SearchArtistsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field if the id is absent from the
    // layout.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", XRecyclerView.class);
    target.resultEmptyView = Utils.findRequiredView(source, R.id.search_result_empty, "field 'resultEmptyView'");
    target.progressBar = Utils.findRequiredView(source, R.id.pb_loading, "field 'progressBar'");
    target.layoutEmpty = Utils.findRequiredView(source, R.id.ly_no_network, "field 'layoutEmpty'");
    target.tvMessage1 = Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field 'tvMessage1'", TextView.class);
    target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'reConnect'");
    refreshView = view;
    // The debouncing listener drops rapid repeat clicks before they reach reConnect.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback_click, "method 'goFeedBack'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFeedBack();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts each dimension to a whole number of pixels for the header row
    // heights.
    target.mNoContentHeight = res.getDimensionPixelSize(R.dimen.margin_normal_138);
    target.mSectionHeaderHeight = res.getDimensionPixelSize(R.dimen.margin_normal_36);
  }

  @Override
  public void unbind() {
    SearchArtistsFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.resultEmptyView = null;
    target.progressBar = null;
    target.layoutEmpty = null;
    target.tvMessage1 = null;
    target.tvMessage2 = null;
    target.tvName = null;
    target.tvMessage = null;

    // Listeners are removed so the views no longer call back into the fragment.
    refreshView.setOnClickListener(null);
    refreshView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
