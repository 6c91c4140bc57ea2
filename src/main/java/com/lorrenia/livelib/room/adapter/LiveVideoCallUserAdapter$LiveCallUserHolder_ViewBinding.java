/*
 * Connects a LiveCallUserHolder's view fields to its row layout. The constructor looks up each
 * view by id inside source, casting where a type is given, and assigns it to the matching holder
 * field. unbind sets those same fields back to null. Utils.findRequiredView and
 * findRequiredViewAsType throw when an id is missing, and the quoted field text names the field
 * that failed.
 */
package com.lorrenia.livelib.room.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.livelib.R;

public class LiveVideoCallUserAdapter$LiveCallUserHolder_ViewBinding implements Unbinder {
  /**
   * Holder that received the views; it is nulled by unbind, which is what makes a second unbind
   * call fail.
   */
  private LiveVideoCallUserAdapter.LiveCallUserHolder target;

  public LiveVideoCallUserAdapter$LiveCallUserHolder_ViewBinding(
    LiveVideoCallUserAdapter.LiveCallUserHolder target, View source) {
    this.target = target;

    target.lyt_root = Utils.findRequiredView(source, R.id.live_room_online_user_item_root, "field 'lyt_root'");
    target.lyt_userInfo = Utils.findRequiredView(source, R.id.lyt_connection_user_container, "field 'lyt_userInfo'");
    target.tv_longclick_name = Utils.findRequiredViewAsType(source, R.id.tv_longclick_username, "field 'tv_longclick_name'",
      TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_name'",
      LinearGradientTextView.class);
    target.tv_user_type = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_user_type'", TextView.class);
    target.tv_video_call = Utils.findRequiredViewAsType(source, R.id.txt_video_call, "field 'tv_video_call'", TextView.class);
    target.iv_verified = Utils.findRequiredViewAsType(source, R.id.iv_verified, "field 'iv_verified'", ImageView.class);
    target.tv_star_count = Utils.findRequiredViewAsType(source, R.id.tv_star_num, "field 'tv_star_count'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the field to a local before clearing it, so the nulling below still has the holder to
    // work on.
    LiveVideoCallUserAdapter.LiveCallUserHolder target = this.target;
    // One binding can be unbound once; a repeated call throws IllegalStateException instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lyt_root = null;
    target.lyt_userInfo = null;
    target.tv_longclick_name = null;
    target.iv_avatar = null;
    target.tv_name = null;
    target.tv_user_type = null;
    target.tv_video_call = null;
    target.iv_verified = null;
    target.tv_star_count = null;
  }
}
