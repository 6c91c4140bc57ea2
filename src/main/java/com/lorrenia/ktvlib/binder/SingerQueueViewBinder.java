/*
 * Fills a queued-song row from a QueueItem: avatar, nickname, song name and 1-based position. For
 * chorus items it also shows a join button. The button's state depends on the current user id from
 * UserManager. If that user is the item's singer or is already in the item's chorus apply map, the
 * button is disabled and shows the applicant count. Otherwise it offers "join", and a successful
 * ChorusJoinHelper request switches it to the disabled count state. Avatar clicks open a user
 * card. Row clicks report the adapter position minus one to the listener.
 */
package com.lorrenia.ktvlib.binder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.fragment.PartySingerQueueFragment;
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment;
import com.lorrenia.ktvlib.helper.ChorusJoinHelper;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.user.UserManager;

public class SingerQueueViewBinder extends ItemViewBinder<QueueItem, SingerQueueViewBinder.CommentViewHolder> {

    /**
     * Null until setItemClickListener is called; row clicks are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Passed to ChorusJoinHelper, and cast to LogSource for the user card's source name.
     */
    private Activity activity;
    /**
     * Supplies roomId for chorus requests, and the child fragment manager and room controller for
     * the user card.
     */
    private PartySingerQueueFragment fragment;

    public SingerQueueViewBinder(Activity activity, PartySingerQueueFragment fragment) {
        super();
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    protected CommentViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    protected CommentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ktv_sing_queue_list_normal, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(CommentViewHolder holder, QueueItem item) {
        bindQueueItem(holder, item);
    }

    /**
     * Every view and listener is written on each bind so a recycled holder carries nothing from
     * its previous item.
     */
    protected void bindQueueItem(CommentViewHolder holder, final QueueItem item) {

        UserInfo userInfo = item.getUserInfo();

        if (userInfo != null) {
            String pic = userInfo.profile_image;
            if (userInfo.extraBean != null) {
                UserInfoExtraBean extraInfo = userInfo.extraBean;
                // The defaults apply when data is missing: verified is -1 without a verification
                // type, the pendant URL is empty, and the pendant type is 1 without pendant info.
                int verified = extraInfo.verifiedInfo != null && extraInfo.verifiedInfo.verifiedType != null ? extraInfo.verifiedInfo.verifiedType : -1;
                String pendantUrl = extraInfo.portraitPendantInfo != null ? extraInfo.portraitPendantInfo.url : "";
                int pendantType = extraInfo.portraitPendantInfo != null
                        ? extraInfo.portraitPendantInfo.type : 1;
                holder.civAvatar.setAvatar(pic, verified, pendantUrl, pendantType);
            } else {
                holder.civAvatar.setBadgeData(pic);
            }
            holder.tvName.setText(String.valueOf(userInfo.nickName));
        } else {
            // Clears the avatar and name for an item without user info.
            holder.civAvatar.setBadgeData("");
            holder.tvName.setText("");
        }

        // There is no song-id fallback here; a null name shows as "null".
        holder.tvSong.setText(String.valueOf(item.song_name));

        // If the id cannot be parsed, userID stays 0 and only the exception message is logged.
        long userID = 0;
        try {
            userID = Long.valueOf(UserManager.INSTANCE.getUserId());
        } catch (NumberFormatException e) {
            Logger2.log(e.getMessage());
        }

        if (item.isChorus()) {

            // Join is offered only if the viewer is not the item's singer and has no entry in the
            // apply map. A missing queueExtra or a missing map counts as "no entry".
            if (item.uid != userID && (item.queueExtra == null || item.queueExtra.chorus_applys_map == null || !item.queueExtra.chorus_applys_map.containsKey(userID))) {

                holder.btJoin.setText(R.string.join);
                // Removes the count icon that a recycled row may still carry from the disabled
                // state.
                holder.btJoin.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

                holder.btJoin.setEnabled(true);
                holder.btJoin.setOnClickListener(v -> {
                    // Prefers sing_part from queueExtra over the item's own. The nickname is null
                    // when the item has no user info.
                    if (ChorusJoinHelper.requestJoinChorus(activity, String.valueOf(item.uid), item.queueExtra != null ? item.queueExtra.sing_part : item.sing_part,
                            String.valueOf(item.song_id), item.singing_id, fragment.roomId, 1, item.getUserInfo() != null ? item.getUserInfo().nickName : null)) {
                        // Runs only when requestJoinChorus returns true. The count comes from the
                        // map as it was at bind time, so a map with 2 entries shows "2".
                        holder.btJoin.setEnabled(false);
                        holder.btJoin.setText(String.valueOf(item.queueExtra != null && item.queueExtra.chorus_applys_map != null ? item.queueExtra.chorus_applys_map.size() : 0));
                        holder.btJoin.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_party_chorus_ready_number), null, null, null);
                    }
                });
            } else {
                // The same count state: a map with 3 entries shows "3", and a missing extra or map
                // shows "0".
                holder.btJoin.setText(String.valueOf(item.queueExtra != null && item.queueExtra.chorus_applys_map != null ? item.queueExtra.chorus_applys_map.size() : 0));
                holder.btJoin.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_party_chorus_ready_number), null, null, null);
                holder.btJoin.setEnabled(false);
            }

            holder.btJoin.setVisibility(View.VISIBLE);


        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the other views in the row
            // stay in place.
            holder.btJoin.setVisibility(View.INVISIBLE);
        }

        // Adapter positions start at 0, so the first row shows "1".
        holder.tvPosition.setText(String.valueOf(holder.getAdapterPosition() + 1));

        // If the item has no user info, the exception is caught and no card opens.
        holder.civAvatar.setOnClickListener(view -> {
            try {
                LogSource logSource = (LogSource) activity;
                UserInfo user = SmGatewayManager.getInstance().getUserInfo(item.getUserInfo().uid, item.getUserInfo().nickName);
                UserInfoAdvanceFragment.showUserCard(fragment.getChildFragmentManager(), fragment.getRoomController(),
                        RoomBean.Companion.buildUserBeanByUserInfo(user), logSource.getSourceName(), "queue");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        holder.rootView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                // The position is read at click time and shifted down by one. A row at adapter
                // position 3 reports 2.
                itemClickListener.onItemClick(view, item, holder.getAdapterPosition() - 1);
            }
        });

    }

    /**
     * Fields are package-private so the generated binding class can set and clear them.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root_view)
        ViewGroup rootView;
        @BindView(R.id.civ_avatar)
        BadgeAvatarView civAvatar;
        @BindView(R.id.tv_position)
        TextView tvPosition;
        @BindView(R.id.bt_join)
        TextView btJoin;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_song)
        TextView tvSong;

        CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }


}
