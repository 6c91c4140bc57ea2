/*
 * Finds the six views of one collab recommendation row and stores them on a
 * CollabRecommendAdapter.ViewHolder, then clears them again in unbind(). Each lookup is required
 * and typed, so a missing id or wrong view class fails while the holder is built, not later while
 * a row is bound.
 */
package com.lorrenia.quasato.recommend.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.tag.MultiTagTextView;
import com.lorrenia.quasato.R;

public class CollabRecommendAdapter$ViewHolder_ViewBinding implements Unbinder {
   private CollabRecommendAdapter.ViewHolder target;

   public CollabRecommendAdapter$ViewHolder_ViewBinding(CollabRecommendAdapter.ViewHolder target, View source) {
      this.target = target;
      // The ids belong to the row layout and are named differently from the fields; the field
      // names are what the adapter reads.
      target.songBgImg = Utils.findRequiredViewAsType(source, R.id.following_user_photo, "field 'songBgImg'", ImageView.class);
      target.songName = Utils.findRequiredViewAsType(source, R.id.following_user_name, "field 'songName'", MultiTagTextView.class);
      target.singerName = Utils.findRequiredViewAsType(source, R.id.mysong_singer_name, "field 'singerName'", TextView.class);
      target.singBtn = Utils.findRequiredViewAsType(source, R.id.btn_follower_follow, "field 'singBtn'", TextView.class);
      target.uploaderView = Utils.findRequiredViewAsType(source, R.id.mysongs_item_uploader, "field 'uploaderView'", TextView.class);
      target.singCountView = Utils.findRequiredViewAsType(source, R.id.mysongs_item_count, "field 'singCountView'", TextView.class);
   }

   @Override
   public void unbind() {
      // Clearing target first makes this single-use; a second unbind() finds null and throws.
      CollabRecommendAdapter.ViewHolder target = this.target;
      if(target != null) {
         this.target = null;
         target.songBgImg = null;
         target.songName = null;
         target.singerName = null;
         target.singBtn = null;
         target.uploaderView = null;
         target.singCountView = null;
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
