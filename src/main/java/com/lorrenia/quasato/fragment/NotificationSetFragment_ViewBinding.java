/*
 * Fills NotificationSetFragment's view fields from the source view and sends clicks on the
 * notification row to notifyClick, passing the clicked view, then reverses all of this in
 * unbind(). Every lookup is a required one, so a missing id or a wrong view type fails the
 * constructor, and the five checkbox fields must be AbleInterceptCheckedCheckBox instances.
 * notifLayView keeps the row after mNotifLay is cleared so its listener can still be removed.
 * Because the target reference is cleared first, a second unbind() call throws.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.view.AbleInterceptCheckedCheckBox;

public final class NotificationSetFragment_ViewBinding implements Unbinder {
  private NotificationSetFragment target;

  private View notifLayView;

  public NotificationSetFragment_ViewBinding(final NotificationSetFragment target, View source) {
    this.target = target;

    View view;
    target.mNotifLay = butterknife.internal.Utils.findRequiredView(source, R.id.rl_settings_notification, "field 'mNotifLay' and method 'notifyClick'");
    view = target.mNotifLay;
    notifLayView = view;
    // Clicks pass through a debouncing listener, so taps that come too close together reach
    // notifyClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.notifyClick(clickedView);
      }
    });
    target.mNotifStatusTxv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txt_notification_status, "field 'mNotifStatusTxv'", TextView.class);
    target.mNotifTipTxv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txt_notification_tip, "field 'mNotifTipTxv'", TextView.class);
    target.mCkCoverMoments = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ck_cover_moments, "field 'mCkCoverMoments'", AbleInterceptCheckedCheckBox.class);
    target.mCkOnlineRem = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ck_online_reminder, "field 'mCkOnlineRem'", AbleInterceptCheckedCheckBox.class);
    target.mCkIniveMsg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ck_interactive_messages, "field 'mCkIniveMsg'", AbleInterceptCheckedCheckBox.class);
    target.mCkPlRec = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ck_popular_recommend, "field 'mCkPlRec'", AbleInterceptCheckedCheckBox.class);
    target.mCkNoDisturb = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ck_no_disturb_night, "field 'mCkNoDisturb'", AbleInterceptCheckedCheckBox.class);
  }

  @Override
  public void unbind() {
    NotificationSetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotifLay = null;
    target.mNotifStatusTxv = null;
    target.mNotifTipTxv = null;
    target.mCkCoverMoments = null;
    target.mCkOnlineRem = null;
    target.mCkIniveMsg = null;
    target.mCkPlRec = null;
    target.mCkNoDisturb = null;

    // Must use notifLayView here, because mNotifLay on the target was nulled above.
    notifLayView.setOnClickListener(null);
    notifLayView = null;
  }
}
