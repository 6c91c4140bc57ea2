/*
 * Exposes the title, icon, description, time, follow button, whole-item view and jump area of a
 * notification row. Adapters set text and click handling through these public fields.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

/**
 * Notification row. The view constructor binds every field to the row's views.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {
    @BindView (R.id.tv_notification_title)
    public TextView notificationTitle;
    @BindView (R.id.tv_notification_icon)
    public CircleImageView notificationIcon;
    @BindView (R.id.tv_notification_des)
    public TextView notificationDes;
    @BindView (R.id.tv_notification_time)
    public TextView notificationTime;
    /**
     * The item and jump areas are plain Views, so they carry only View behaviour such as clicks or
     * visibility.
     */
    @BindView (R.id.rl_notification_item)
    public View notificationView;
    @BindView (R.id.btn_notice_follow)
    public TextView notificationFollowBtn;
    @BindView (R.id.ll_notice_jump)
    public View gotoView;

    /**
     * Passes a null row to the superclass and does not bind.
     */
    protected NotificationViewHolder() {
        super(null);
    }

    public NotificationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
