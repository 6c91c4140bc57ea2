/*
 * Connects the title row holder's two text views to the ids in its layout and clears them again on
 * unbind. CommentTitleHolder's ButterKnife.bind call builds it.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class CommentTitleViewBinder$CommentTitleHolder_ViewBinding implements Unbinder {
   private CommentTitleViewBinder.CommentTitleHolder target;

   public CommentTitleViewBinder$CommentTitleHolder_ViewBinding(CommentTitleViewBinder.CommentTitleHolder target, View source) {
      this.target = target;
      // Throws if the id is absent or is not a TextView, naming the field in the message.
      target.tvTitleName = Utils.findRequiredViewAsType(source, R.id.item_play_title_name, "field 'tvTitleName'", TextView.class);
      target.tvNoCommentHint = Utils.findRequiredViewAsType(source, R.id.item_play_no_comment_hint, "field 'tvNoCommentHint'", TextView.class);
   }

   @Override
   public void unbind() {
      CommentTitleViewBinder.CommentTitleHolder target = this.target;
      // Calling unbind twice throws, since the first call nulls target.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.tvTitleName = null;
         target.tvNoCommentHint = null;
      }
   }
}
