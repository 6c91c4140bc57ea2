/*
 * Binds LobbyActivity's back icon, search icon and title text from a layout root, and routes the
 * two icons' clicks to clickBack and clickSearch through debouncing listeners. A required view
 * that is missing or has the wrong type makes the constructor throw. unbind nulls the fields and
 * detaches both listeners, and it throws if called a second time.
 */
package com.lorrenia.ktvlib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LobbyActivity_ViewBinding implements Unbinder {
  private LobbyActivity target;

  /**
   * Both icon views are kept so that unbind can detach their listeners.
   */
  private View viewBack;

  private View viewSearch;

  public LobbyActivity_ViewBinding(LobbyActivity target) {
    // Resolves views under the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public LobbyActivity_ViewBinding(final LobbyActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'mImgBackward' and method 'clickBack'");
    target.mImgBackward = Utils.castView(view, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickBack(v);
      }
    });
    // The shared local is reused for the second clickable view.
    view = Utils.findRequiredView(source, R.id.search_iv, "field 'mImgSearch' and method 'clickSearch'");
    target.mImgSearch = Utils.castView(view, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickSearch(v);
      }
    });
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LobbyActivity target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBackward = null;
    target.mImgSearch = null;
    target.mTxtTitle = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
  }
}
