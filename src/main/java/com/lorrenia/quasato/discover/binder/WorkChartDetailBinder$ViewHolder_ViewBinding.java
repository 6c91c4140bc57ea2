/*
 * Connects a WorkChartDetailBinder.ViewHolder to its layout. The constructor finds the root,
 * cover, rank, video tag, title and stage name views by id and stores them in the holder, and
 * unbind nulls those six fields again. Each lookup is required and typed, so a missing id or a
 * different view type throws; the root must be an EnhancedRelativeLayout.
 */
package com.lorrenia.quasato.discover.binder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.quasato.R;

public class WorkChartDetailBinder$ViewHolder_ViewBinding implements Unbinder {
  private WorkChartDetailBinder.ViewHolder target;

  public WorkChartDetailBinder$ViewHolder_ViewBinding(WorkChartDetailBinder.ViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.lyt_root, "field 'root'", EnhancedRelativeLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'cover'", ImageView.class);
    target.rank = Utils.findRequiredViewAsType(source, R.id.txt_rank, "field 'rank'", TextView.class);
    target.videotag = Utils.findRequiredViewAsType(source, R.id.img_videotag, "field 'videotag'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'title'", TextView.class);
    target.stagename = Utils.findRequiredViewAsType(source, R.id.txt_stagename, "field 'stagename'", TextView.class);
  }

  @Override
  public void unbind() {
    WorkChartDetailBinder.ViewHolder target = this.target;
    // A repeated unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.cover = null;
    target.rank = null;
    target.videotag = null;
    target.title = null;
    target.stagename = null;
  }
}
