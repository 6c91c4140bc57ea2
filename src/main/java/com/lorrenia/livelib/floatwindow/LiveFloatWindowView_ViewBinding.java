/*
 * Binds LiveFloatWindowView's video frame and close button to their layout ids, failing with a
 * message naming the field when either view is missing, and clears both fields on unbind; the
 * one-argument constructor searches the view itself.
 */
package com.lorrenia.livelib.floatwindow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.livelib.R;

public final class LiveFloatWindowView_ViewBinding implements Unbinder {
  private LiveFloatWindowView target;

  public LiveFloatWindowView_ViewBinding(LiveFloatWindowView target) {
    this(target, target);
  }

  public LiveFloatWindowView_ViewBinding(LiveFloatWindowView target, View source) {
    this.target = target;

    target.videoFrame = Utils.findRequiredViewAsType(source, R.id.video_frame, "field 'videoFrame'", ViewGroup.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'imgClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    LiveFloatWindowView target = this.target;
    // A second unbind throws, because the stored target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoFrame = null;
    target.imgClose = null;
  }
}
