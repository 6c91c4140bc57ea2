/*
 * Resolves the seven views of a NotificationViewHolder row by id and stores them in its fields.
 * unbind sets each back to null and blocks any further unbind.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class NotificationViewHolder_ViewBinding implements Unbinder {
    private NotificationViewHolder target;

    /**
     * Each required lookup stops construction with an error naming the field if the id is absent
     * or the view cannot be cast to the field's type.
     */
    public NotificationViewHolder_ViewBinding(NotificationViewHolder target, View source) {
        this.target = target;

        target.notificationTitle = Utils.findRequiredViewAsType(source, R.id.tv_notification_title, "field 'notificationTitle'", TextView.class);
        target.notificationIcon = Utils.findRequiredViewAsType(source, R.id.tv_notification_icon, "field 'notificationIcon'", CircleImageView.class);
        target.notificationDes = Utils.findRequiredViewAsType(source, R.id.tv_notification_des, "field 'notificationDes'", TextView.class);
        target.notificationTime = Utils.findRequiredViewAsType(source, R.id.tv_notification_time, "field 'notificationTime'", TextView.class);
        // No type is given here because notificationView is a plain View; the same holds for
        // gotoView below.
        target.notificationView = Utils.findRequiredView(source, R.id.rl_notification_item, "field 'notificationView'");
        target.notificationFollowBtn = Utils.findRequiredViewAsType(source, R.id.btn_notice_follow, "field 'notificationFollowBtn'", TextView.class);
        target.gotoView = Utils.findRequiredView(source, R.id.ll_notice_jump, "field 'gotoView'");
    }

    @Override
    public void unbind() {
        NotificationViewHolder target = this.target;
        // target is cleared before the fields, so a repeated call throws instead of nulling twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.notificationTitle = null;
        target.notificationIcon = null;
        target.notificationDes = null;
        target.notificationTime = null;
        target.notificationView = null;
        target.notificationFollowBtn = null;
        target.gotoView = null;
    }
}
