/*
 * Binds the three view fields of the finished-song comment holder by id and releases them again.
 * The constructor fills tvName, tvMsg and rootView from the inflated row, and unbind nulls them so
 * the holder no longer points at those views.
 */
package com.lorrenia.ktvlib.binder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;

public class MessageFinishSingViewBinder$CommentViewHolder_ViewBinding implements Unbinder {
    private MessageFinishSingViewBinder.CommentViewHolder target;

    public MessageFinishSingViewBinder$CommentViewHolder_ViewBinding(MessageFinishSingViewBinder.CommentViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    }

    @Override
    public void unbind() {
        MessageFinishSingViewBinder.CommentViewHolder target = this.target;
        // A second unbind call finds target already null and throws, so each binding can be
        // released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvMsg = null;
        target.rootView = null;
    }
}
