/*
 * Connects an UpNextViewHolder's fields to the views in an inflated up-next row, and later
 * disconnects them. The constructor finds each field's view by id in source, and
 * findRequiredViewAsType throws if a view is missing or has the wrong class. unbind must run at
 * most once per binding: it drops the target reference, then nulls every field it assigned.
 */
package com.lorrenia.quasato.playdetail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.view.PlayStatusBar;

public class UpNextContentViewBinder$UpNextViewHolder_ViewBinding implements Unbinder {
  private UpNextContentViewBinder.UpNextViewHolder target;

  public UpNextContentViewBinder$UpNextViewHolder_ViewBinding(
      UpNextContentViewBinder.UpNextViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_image, "field 'image'", ImageView.class);
    target.ivPlayVideoType = Utils.findRequiredViewAsType(source, R.id.iv_play_video_type, "field 'ivPlayVideoType'", ImageView.class);
    target.ivPlayCover = Utils.findRequiredViewAsType(source, R.id.iv_play_cover, "field 'ivPlayCover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_name, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_author, "field 'author'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_detail, "field 'detail'", TextView.class);
    target.detailGrade = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_detail_grade, "field 'detailGrade'", TextView.class);
    // sing and line are found as plain View, so their class is not checked.
    target.sing = Utils.findRequiredView(source, R.id.item_play_up_next_sing, "field 'sing'");
    target.line = Utils.findRequiredView(source, R.id.item_play_line, "field 'line'");
    target.musicWaveBarView = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_music_wave, "field 'musicWaveBarView'", PlayStatusBar.class);
    // btn is package-private in the holder, reachable here because both classes share a package.
    target.btn = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_btn, "field 'btn'", TextView.class);
  }

  @Override
  public void unbind() {
    UpNextContentViewBinder.UpNextViewHolder target = this.target;
    // Clearing target before the fields is what makes a second unbind call fail instead of running
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.ivPlayVideoType = null;
    target.ivPlayCover = null;
    target.title = null;
    target.author = null;
    target.detail = null;
    target.detailGrade = null;
    target.sing = null;
    target.line = null;
    target.musicWaveBarView = null;
    target.btn = null;
  }
}
