/*
 * Looks up each view of a comment row by id in the given source view and stores it in the matching
 * field of a MessageCommentViewBinder.CommentViewHolder, then nulls those fields again in unbind.
 * All six lookups run in the constructor, so a layout that lacks any of these ids fails at binding
 * time, with the quoted field name in the error.
 */
package com.lorrenia.ktvlib.binder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.comment.ReadMoreTextView;
import com.lorrenia.quasato.general.view.taillight.TailLightView;

public class MessageCommentViewBinder$CommentViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null while the holder's fields are bound; unbind sets it to null, which is how a second
     * unbind is detected.
     */
    private MessageCommentViewBinder.CommentViewHolder target;

    public MessageCommentViewBinder$CommentViewHolder_ViewBinding(MessageCommentViewBinder.CommentViewHolder target, View source) {
        this.target = target;

        // The quoted string only names the field in the error raised when the id is absent from
        // source or its view is of another class.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
        target.civAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'civAvatar'", BadgeAvatarView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", LinearGradientTextView.class);
        target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", ReadMoreTextView.class);
        target.tvGuardianComment = Utils.findRequiredViewAsType(source, R.id.tv_guardian_comment, "field 'tvGuardianComment'", TextView.class);
        target.tailLightView = Utils.findRequiredViewAsType(source, R.id.tail_light_view, "field 'tailLightView'", TailLightView.class);
    }

    @Override
    public void unbind() {
        MessageCommentViewBinder.CommentViewHolder target = this.target;
        // Copying target to a local before clearing this.target lets the remaining lines null the
        // holder's fields while any later unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.civAvatar = null;
        target.tvName = null;
        target.tvComment = null;
        target.tvGuardianComment = null;
        target.tailLightView = null;
    }
}
