/*
 * Connects the hot comment title holder's tvNum field to its view by id and clears it on unbind; a
 * missing or mistyped view throws during lookup.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class HotCommentTitleViewBinder$CommentTitleHolder_ViewBinding implements Unbinder {
   private HotCommentTitleViewBinder.CommentTitleHolder target;

   public HotCommentTitleViewBinder$CommentTitleHolder_ViewBinding(HotCommentTitleViewBinder.CommentTitleHolder target, View source) {
      this.target = target;
      target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num_item_play_detail_hot_comment_title, "field 'tvNum'", TextView.class);
   }

   @Override
   public void unbind() {
      HotCommentTitleViewBinder.CommentTitleHolder target = this.target;
      // A second unbind throws because the first one already set target to null.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.tvNum = null;
      }
   }
}
