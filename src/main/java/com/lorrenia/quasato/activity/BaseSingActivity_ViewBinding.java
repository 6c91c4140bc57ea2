/*
 * Wires a BaseSingActivity to its title bar. The constructor looks up the back, search and title
 * views in the given root, stores them in the activity's fields, and makes the back and search
 * views call back() and search() when clicked. unbind undoes all of this and may run only once.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

/**
 * The bindings of BaseSingActivity (activity_sing_base's title bar) as ButterKnife generates them;
 * its subclasses' pages bind through it.
 */
public class BaseSingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value marks the bindings as already released.
   */
  private BaseSingActivity target;

  /**
   * Kept so that unbind can remove the click listener the constructor set.
   */
  private View backView;

  private View searchView;

  public BaseSingActivity_ViewBinding(BaseSingActivity target) {
    // Searches the whole window, so the activity's layout must already be set or the required
    // views are not found.
    this(target, target.getWindow().getDecorView());
  }

  public BaseSingActivity_ViewBinding(final BaseSingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'back'");
    target.backIv = Utils.castView(view, R.id.back_iv, "field 'backIv'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_iv, "field 'searchIv' and method 'search'");
    target.searchIv = Utils.castView(view, R.id.search_iv, "field 'searchIv'", ImageView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseSingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIv = null;
    target.searchIv = null;
    target.titleTv = null;

    backView.setOnClickListener(null);
    backView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
