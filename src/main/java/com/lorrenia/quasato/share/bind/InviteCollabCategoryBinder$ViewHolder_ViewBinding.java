/*
 * Binds the category row's title TextView into its ViewHolder and clears it again on unbind.
 */
package com.lorrenia.quasato.share.bind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class InviteCollabCategoryBinder$ViewHolder_ViewBinding implements Unbinder {
    private InviteCollabCategoryBinder.ViewHolder target;

    public InviteCollabCategoryBinder$ViewHolder_ViewBinding(InviteCollabCategoryBinder.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception if txt_title is missing from the layout.
        target.title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        InviteCollabCategoryBinder.ViewHolder target = this.target;
        // A second unbind call throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
    }
}
