/*
 * Connects UserChartActivity's annotated fields and click handler to views found under a root
 * view, and clears them again in unbind. The constructor looks up each required view by id,
 * throwing if one is missing, and casts it to the field's type. It gives period_tv,
 * ll_nodata_refresh, chart_reason_iv and back_iv a DebouncingOnClickListener that forwards to
 * onViewClicked, and reads margin_normal_100 as pixels into mTitleScrollMax.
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

public class UserChartActivity_ViewBinding implements Unbinder {
  private UserChartActivity target;

  /**
   * The four clickable views are kept so that unbind can remove their listeners.
   */
  private View viewPeriod;

  private View viewNodataRefresh;

  private View viewChartReason;

  private View viewBack;

  public UserChartActivity_ViewBinding(UserChartActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public UserChartActivity_ViewBinding(final UserChartActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // period_tv is both a bound field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.period_tv, "field 'periodTv' and method 'onViewClicked'");
    target.periodTv = Utils.castView(view, R.id.period_tv, "field 'periodTv'", TextView.class);
    viewPeriod = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
    target.lytTitle = Utils.findRequiredView(source, R.id.lyt_title, "field 'lytTitle'");
    view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'onViewClicked'");
    viewNodataRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chart_reason_iv, "method 'onViewClicked'");
    viewChartReason = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mTitleScrollMax = res.getDimensionPixelSize(R.dimen.margin_normal_100);
  }

  @Override
  public void unbind() {
    UserChartActivity target = this.target;
    // unbind may run only once; a second call throws because target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.titleTv = null;
    target.periodTv = null;
    target.lytError = null;
    target.lytTitle = null;

    // Removing each listener stops the views from holding a reference to the activity.
    viewPeriod.setOnClickListener(null);
    viewPeriod = null;
    viewNodataRefresh.setOnClickListener(null);
    viewNodataRefresh = null;
    viewChartReason.setOnClickListener(null);
    viewChartReason = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
