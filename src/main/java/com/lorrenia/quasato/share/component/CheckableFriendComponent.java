/*
 * Binds a friend or group row of a share list to a CheckableFriendItem and turns taps on the row's
 * checkbox into CheckFriendEvent posts on RxBus. The a(ViewGroup) override inflates the row and
 * wraps it in a ViewHolder. The a(ViewHolder, item) override fills in the avatar, name and
 * checkbox image, and stores the item as the checkbox tag so the single shared click listener can
 * find it. The listener flips the item's checked flag in place, redraws the checkbox and posts an
 * event carrying this component's sourceType.
 */
package com.lorrenia.quasato.share.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavarex.lego.d_2;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.share.model.CheckFriendEvent;

public class CheckableFriendComponent extends d_2<CheckableFriendComponent.ViewHolder, CheckableFriendComponent.CheckableFriendItem> {
    private Context context;
    /**
     * Copied into each posted event as eventSourceType and stays 0 unless setSourceType is called.
     * The listener reads it at click time, so a later change also affects rows that are already
     * bound.
     */
    private short sourceType = 0;

    public CheckableFriendComponent(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public CheckableFriendComponent setSourceType(short sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    @Override
    public CheckableFriendComponent.ViewHolder a(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_to_friend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void a(CheckableFriendComponent.ViewHolder holder, CheckableFriendComponent.CheckableFriendItem item) {
        Logger.log(Logger.describe(item));

        // Groups and single users get different placeholders while the avatar loads; for example,
        // isGroup true picks chatlib_icon_default_group_avatar.
        int placeHolderResId = item.isGroup ? R.drawable.chatlib_icon_default_group_avatar : R.drawable.singer_place_holder;

        holder.cbChoose.setImageResource(item.checked ? R.drawable.cb_checked : R.drawable.cb_uncheck);
        ImageLoader2.with(context)
                .load(item.avatar)
                .dontAnimate()
                .placeholder(placeHolderResId)
                .into(holder.ivAvatar);
        holder.tvName.setText(ResourceUtils.toDisplayText(item.name));
        holder.cbChoose.setImageResource(item.checked ? R.drawable.cb_checked : R.drawable.cb_uncheck);
        // The listener reads this tag back; without it the listener would get null and fail on
        // item.checked.
        holder.cbChoose.setTag(R.id.key_model, item);
        holder.cbChoose.setOnClickListener(clickListener);
    }

    /**
     * One listener instance serves every row, so it can reach the row's item only through the
     * key_model tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckableFriendItem item = (CheckableFriendItem) v.getTag(R.id.key_model);
            CheckFriendEvent event = new CheckFriendEvent();
            event.eventSourceType = sourceType;
            // Toggles the stored item itself, so the new state survives a rebind, and the event
            // carries the same value; for example, false becomes true in both.
            event.checked = item.checked = !item.checked;
            event.isGroup = item.isGroup;
            event.id = item.id;
            ((ImageView) v).setImageResource(item.checked ? R.drawable.cb_checked : R.drawable.cb_uncheck);
            RxBus.getInstance().post(event);
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        CircleImageView ivAvatar;
        @BindView(R.id.cb_choose)
        ImageView cbChoose;
        @BindView(R.id.tv_name)
        TextView tvName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class CheckableFriendItem {
        public boolean checked;
        public String id;
        public String avatar;
        public String name;
        public boolean isGroup;
    }
}
