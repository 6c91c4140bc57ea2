/*
 * Wires the views of a comment row's holder. The constructor looks up each id inside the row's
 * root view, checks it against the field's declared type and stores it straight into the holder's
 * package-visible fields. unbind later drops those references so the holder no longer reaches the
 * views. CommentViewHolder's ButterKnife.bind call is what creates this object.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.comment.ReadMoreTextView;
import com.lorrenia.quasato.user.view.UserNameView;
import com.lorrenia.quasato.view.animView.HeartView;

public class CommentItemViewBinder$CommentViewHolder_ViewBinding implements Unbinder {
   private CommentItemViewBinder.CommentViewHolder target;

   public CommentItemViewBinder$CommentViewHolder_ViewBinding(CommentItemViewBinder.CommentViewHolder target, View source) {
      this.target = target;
      // findRequiredViewAsType throws if the id is missing from the layout or the view has another
      // type, and the quoted string names the field in that error.
      target.civAvatar = Utils.findRequiredViewAsType(source, R.id.item_comment_list_normal_civ_avatar, "field 'civAvatar'", BadgeAvatarView.class);
      target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", HeartView.class);
      target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", UserNameView.class);
      target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", ReadMoreTextView.class);
      target.lytTimeRoot = Utils.findRequiredViewAsType(source, R.id.lyt_time_root, "field 'lytTimeRoot'", LinearLayout.class);
      target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      target.tvLikeNum = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tvLikeNum'", TextView.class);
      target.tvReply = Utils.findRequiredViewAsType(source, R.id.tv_reply, "field 'tvReply'", TextView.class);
      target.tvResendTip = Utils.findRequiredViewAsType(source, R.id.tv_resend_tip, "field 'tvResendTip'", TextView.class);
      // flLike is declared as a plain View, so only its presence is checked, not its type.
      target.flLike = Utils.findRequiredView(source, R.id.fl_like, "field 'flLike'");
   }

   @Override
   public void unbind() {
      CommentItemViewBinder.CommentViewHolder target = this.target;
      // target is nulled on the first unbind, so a second call lands here and throws instead of
      // passing silently.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.civAvatar = null;
         target.ivLike = null;
         target.tvName = null;
         target.tvComment = null;
         target.lytTimeRoot = null;
         target.tvTime = null;
         target.tvLikeNum = null;
         target.tvReply = null;
         target.tvResendTip = null;
         target.flLike = null;
      }
   }
}
