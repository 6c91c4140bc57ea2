/*
 * Fills HistoryActivity's annotated fields from views under a layout root and routes the back
 * icon's click to its onClick. The ButterKnife helpers throw when a required view is missing or
 * has the wrong type. The constructor fills the fields, and unbind reverses that by nulling each
 * field and detaching the click listener; unbind may run only once.
 */
package com.lorrenia.ktvlib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;

public class HistoryActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null and uses that to reject a second call.
   */
  private HistoryActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the back icon.
   */
  private View viewBack;

  public HistoryActivity_ViewBinding(HistoryActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'mImgBackward' and method 'onClick'");
    target.mImgBackward = Utils.castView(view, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
    viewBack = view;
    // The debouncing listener drops further clicks until its re-enable runs on the main thread,
    // then forwards the click to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onClick(v);
      }
    });
    target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // The divider is held as a plain View, so no cast is needed.
    target.commonTopDividerLine = Utils.findRequiredView(source, R.id.common_top_divider_line, "field 'commonTopDividerLine'");
  }

  @Override
  public void unbind() {
    HistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBackward = null;
    target.mImgSearch = null;
    target.mTxtTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.commonTopDividerLine = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
