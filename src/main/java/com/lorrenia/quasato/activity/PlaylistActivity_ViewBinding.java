/*
 * Binds PlaylistActivity's annotated fields and click handlers to views found in a source view,
 * and undoes the binding in unbind. The constructor looks up each required view by id, casts it to
 * the field's type, and wires the back, search and no-data refresh views to the activity's methods
 * through debouncing listeners. Those three views are kept in fields so unbind can detach their
 * listeners.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class PlaylistActivity_ViewBinding implements Unbinder {
  private PlaylistActivity target;

  private View backView;

  private View searchView;

  private View refreshView;

  public PlaylistActivity_ViewBinding(PlaylistActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public PlaylistActivity_ViewBinding(final PlaylistActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, naming the field and method
    // from this description string.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'playlistBackIv' and method 'back'");
    target.playlistBackIv = Utils.castView(view, R.id.back_iv, "field 'playlistBackIv'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_iv, "field 'playlistSearchIv' and method 'search'");
    target.playlistSearchIv = Utils.castView(view, R.id.search_iv, "field 'playlistSearchIv'", ImageView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.customPullRecycleView = Utils.findRequiredViewAsType(source, R.id.playlistPullRecycleView, "field 'customPullRecycleView'", XRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyView'");
    target.ivStarIcon = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'ivStarIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'reConnect'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reConnect();
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistActivity target = this.target;
    // A second unbind throws; target is cleared first so the binding counts as released before the
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playlistBackIv = null;
    target.playlistSearchIv = null;
    target.titleTv = null;
    target.customPullRecycleView = null;
    target.emptyView = null;
    target.ivStarIcon = null;

    backView.setOnClickListener(null);
    backView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
