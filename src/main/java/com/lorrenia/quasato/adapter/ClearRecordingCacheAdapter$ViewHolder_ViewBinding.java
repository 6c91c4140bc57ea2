/*
 * ButterKnife view binding for ClearRecordingCacheAdapter.ViewHolder. The constructor finds eight
 * required views in a view_clear_recording_cache_item row (checkbox, cover, name, grade, tag,
 * record type, file size and time) and casts each to its field type. unbind nulls all eight
 * fields.
 */
package com.lorrenia.quasato.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ClearRecordingCacheAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ClearRecordingCacheAdapter.ViewHolder target;

  public ClearRecordingCacheAdapter$ViewHolder_ViewBinding(
      ClearRecordingCacheAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has another
    // type. The quoted field name is used in that error message.
    target.cbIsSelect = Utils.findRequiredViewAsType(source, R.id.cb_view_clear_recording_cache_item, "field 'cbIsSelect'", CheckBox.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover_view_clear_recording_cache_item, "field 'ivCover'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name_view_clear_recording_cache_item, "field 'tvName'", TextView.class);
    target.tvGrade = Utils.findRequiredViewAsType(source, R.id.tv_grade_view_clear_recording_cache_item, "field 'tvGrade'", TextView.class);
    target.ivTag = Utils.findRequiredViewAsType(source, R.id.iv_tag_view_clear_recording_cache_item, "field 'ivTag'", ImageView.class);
    target.ivRecordType = Utils.findRequiredViewAsType(source, R.id.iv_record_type_view_clear_recording_cache_item, "field 'ivRecordType'", ImageView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_filesize_view_clear_recording_cache_item, "field 'tvFileSize'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time_view_clear_recording_cache_item, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ClearRecordingCacheAdapter.ViewHolder target = this.target;
    // This guard makes a second unbind throw. Clearing this.target first means the binding no
    // longer holds the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbIsSelect = null;
    target.ivCover = null;
    target.tvName = null;
    target.tvGrade = null;
    target.ivTag = null;
    target.ivRecordType = null;
    target.tvFileSize = null;
    target.tvTime = null;
  }
}
