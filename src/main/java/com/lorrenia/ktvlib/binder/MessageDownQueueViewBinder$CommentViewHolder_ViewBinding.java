/*
 * Fills the three view fields of a MessageDownQueueViewBinder.CommentViewHolder from the given
 * source view by id and nulls them in unbind; because target is already cleared, a second unbind
 * throws.
 */
package com.lorrenia.ktvlib.binder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.ktvlib.R;

public class MessageDownQueueViewBinder$CommentViewHolder_ViewBinding implements Unbinder {
    private MessageDownQueueViewBinder.CommentViewHolder target;

    public MessageDownQueueViewBinder$CommentViewHolder_ViewBinding(MessageDownQueueViewBinder.CommentViewHolder target, View source) {
        this.target = target;

        target.civAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'civAvatar'", CircleImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        // rootView is looked up without a class because the holder field is a plain View, so no
        // type has to be checked.
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    }

    @Override
    public void unbind() {
        MessageDownQueueViewBinder.CommentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.civAvatar = null;
        target.tvName = null;
        target.rootView = null;
    }
}
