/*
 * Binds the gift comment holder's eleven view fields by id and releases them. The constructor
 * looks up each required view in the inflated row, covering the normal gift section, the box-prize
 * chat bubble, the experience-card bubble and the batch-gift text. unbind nulls every field so the
 * holder no longer points at the views.
 */
package com.lorrenia.ktvlib.binder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;

public class MessageGiftViewBinder$CommentViewHolder_ViewBinding implements Unbinder {
    private MessageGiftViewBinder.CommentViewHolder target;

    public MessageGiftViewBinder$CommentViewHolder_ViewBinding(MessageGiftViewBinder.CommentViewHolder target, View source) {
        this.target = target;

        // A required lookup throws an exception naming the field when the id is absent or the view
        // has another type, so layout and holder must stay in step.
        target.civAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'civAvatar'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
        target.allSeatGift = Utils.findRequiredViewAsType(source, R.id.tv_all_seat_gifts, "field 'allSeatGift'", TextView.class);
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.commentGiftNormal = Utils.findRequiredViewAsType(source, R.id.comment_gift_normal_ll, "field 'commentGiftNormal'", LinearLayout.class);
        target.boxLayout = Utils.findRequiredView(source, R.id.action_gift_from_box, "field 'boxLayout'");
        target.chatContent = Utils.findRequiredViewAsType(source, R.id.chat_txv_content, "field 'chatContent'", TextView.class);
        target.expLayout = Utils.findRequiredView(source, R.id.exp_layout, "field 'expLayout'");
        target.expContent = Utils.findRequiredViewAsType(source, R.id.exp_content, "field 'expContent'", TextView.class);
        target.singleGiftLayout = Utils.findRequiredView(source, R.id.send_single_gift_layout, "field 'singleGiftLayout'");
    }

    @Override
    public void unbind() {
        MessageGiftViewBinder.CommentViewHolder target = this.target;
        // Calling unbind a second time throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, so this binding keeps no reference after the call.
        this.target = null;

        target.civAvatar = null;
        target.tvName = null;
        target.tvNum = null;
        target.allSeatGift = null;
        target.rootView = null;
        target.commentGiftNormal = null;
        target.boxLayout = null;
        target.chatContent = null;
        target.expLayout = null;
        target.expContent = null;
        target.singleGiftLayout = null;
    }
}
