/*
 * Looks up the eight views of a UserBinder.ViewHolder in its row by resource id and assigns them
 * to the holder's fields; unbind sets each one back to null. Every lookup happens once, in the
 * constructor. A view that is missing or has the wrong type makes construction throw. Unbind works
 * only once, and a second call throws because the target reference is already gone.
 */
package com.lorrenia.ktvlib.binder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.user.view.UserNameView;

public class UserBinder$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder receiving the views. It becomes null after unbind, which is how a repeat call is
     * caught.
     */
    private UserBinder.ViewHolder target;

    public UserBinder$ViewHolder_ViewBinding(UserBinder.ViewHolder target, View source) {
        this.target = target;
        target.avatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatar'", BadgeAvatarView.class);
        target.admin = Utils.findRequiredViewAsType(source, R.id.txt_admin, "field 'admin'", TextView.class);
        target.mOwner = Utils.findRequiredViewAsType(source, R.id.txt_owner, "field 'mOwner'", TextView.class);
        target.coOwner = Utils.findRequiredViewAsType(source, R.id.txt_co_owner, "field 'coOwner'", TextView.class);
        target.broad = Utils.findRequiredViewAsType(source, R.id.txt_broad, "field 'broad'", TextView.class);
        // Looked up as LinearGradientTextView because UserBinder sets gradient colours and
        // animation on this view.
        target.stagename = Utils.findRequiredViewAsType(source, R.id.txt_stagename, "field 'stagename'", LinearGradientTextView.class);
        // The view with id user_levels is stored in the field userNameView.
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_levels, "field 'userNameView'", UserNameView.class);
        target.ivNobleLabel = Utils.findRequiredViewAsType(source, R.id.iv_noble_label, "field 'ivNobleLabel'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserBinder.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference before the fields makes a later unbind hit the null check.
        this.target = null;
        target.avatar = null;
        target.admin = null;
        target.mOwner = null;
        target.coOwner = null;
        target.broad = null;
        target.stagename = null;
        target.userNameView = null;
        target.ivNobleLabel = null;
    }
}
