/*
 * Fills one row of the singer queue from a Singer. The row shows a cover icon (chorus or solo), an
 * avatar with verification and pendant data, the nickname, the song, a 1-based position and a time
 * label. onCreateViewHolder inflates the row and the holder binds its views. onBindViewHolder
 * hands each item to bindSinger, which reads the fragment's room controller for the current play
 * position. Avatar clicks open a user card through the fragment. Row clicks go to whatever
 * listener setItemClickListener stored last. A singer that is not active leaves the row invisible
 * and clears both click listeners.
 */
package com.lorrenia.ktvlib.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.fragment.PartySingerQueueFragment;
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.utils.AudioEngineProvider;

public class SingerQueueFirstViewBinder extends ItemViewBinder<Singer, SingerQueueFirstViewBinder.SingerViewHolder> {


    /**
     * Null until setItemClickListener is called; while it is null, row clicks do nothing.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Cast to LogSource when the avatar is clicked. If the cast fails, the exception is caught and
     * no user card opens.
     */
    private Context context;
    /**
     * Supplies the room controller for the time label, plus the child fragment manager and
     * controller for the user card.
     */
    private PartySingerQueueFragment fragment;

    public SingerQueueFirstViewBinder(Context context, PartySingerQueueFragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    protected SingerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected SingerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates with attachToRoot false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ktv_sing_queue_list_first_normal, parent, false);
        return new SingerViewHolder(view);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onBindViewHolder(SingerViewHolder holder, Singer singer) {
        bindSinger(holder, singer);
    }

    /**
     * Every view is written on each bind because the holder may be recycled from another singer.
     */
    protected void bindSinger(SingerViewHolder holder, final Singer singer) {

        // Only an active singer gets content. Any other singer falls to the final branch, which
        // hides the row.
        if (Singer.isSingerActive(singer)) {
            if (singer.isChorus()) {
                holder.coverImg.setImageResource(R.drawable.ic_party_sing_chorus);
            } else {
                holder.coverImg.setImageResource(R.drawable.ic_party_sing_time);
            }

            UserInfo userInfo = singer.getUserInfo();
            if (userInfo != null) {
                String pic = userInfo.profile_image;
                if (userInfo.extraBean != null) {
                    UserInfoExtraBean extraInfo = userInfo.extraBean;
                    // The defaults apply when data is missing: verified is -1 without a
                    // verification type, the pendant URL is empty, and the pendant type is 1
                    // without pendant info.
                    int verified = extraInfo.verifiedInfo != null && extraInfo.verifiedInfo.verifiedType != null ? extraInfo.verifiedInfo.verifiedType : -1;
                    String pendantUrl = extraInfo.portraitPendantInfo != null ? extraInfo.portraitPendantInfo.url : "";
                    int pendantType = extraInfo.portraitPendantInfo != null
                            ? extraInfo.portraitPendantInfo.type : 1;
                    holder.civAvatar.setAvatar(pic, verified, pendantUrl, pendantType);
                } else {
                    holder.civAvatar.setBadgeData(pic);
                }

                // String.valueOf turns a null nickname into the text "null".
                holder.tvName.setText(String.valueOf(userInfo.nickName));
            } else {
                // Clears the avatar and name so a recycled row does not keep the previous singer's
                // data.
                holder.civAvatar.setBadgeData("");
                holder.tvName.setText("");
            }

            // Falls back to the song id when the song name is null or empty.
            if (!StringUtils.isEmpty(singer.song_name)) {
                holder.tvSong.setText(String.valueOf(singer.song_name));
            } else {
                holder.tvSong.setText(String.valueOf(singer.song_id));
            }

            // Elapsed time of the song, only for the singer currently on stage
            long remainTime = 0;
            // If any link in this chain fails, the exception is caught and remainTime stays 0, so
            // the label shows the full duration.
            try {
                if (singer.uid == fragment.getRoomController().getQueueRes().singer.uid)
                    remainTime = fragment.getRoomController().getPlayPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Subtracts the play position only when it is positive. For example, duration 240 and
            // play position 60000 give formatDuration(240000 - 60000) = formatDuration(180000).
            if (remainTime > 0 && singer.duration >= 0) {
                holder.tvTime.setText(AudioEngineProvider.formatDuration(singer.duration * 1000 - remainTime));
            } else {
                holder.tvTime.setText(AudioEngineProvider.formatDuration(singer.duration * 1000));
            }

            // getAdapterPosition is zero-based, so the first row shows "1".
            holder.tvPosition.setText(String.valueOf((holder.getAdapterPosition() + 1)));


            // A new listener is set on every bind so that it captures this bind's singer. If the
            // singer has no user info, the exception is caught and no card opens.
            holder.civAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LogSource logSource = (LogSource) context;
                        UserInfo user = SmGatewayManager.getInstance().getUserInfo(singer.getUserInfo().uid, singer.getUserInfo().nickName);
                        // The "queue" argument is passed to the user card together with the
                        // context's source name.
                        UserInfoAdvanceFragment.showUserCard(fragment.getChildFragmentManager(), fragment.getRoomController(),
                                RoomBean.Companion.buildUserBeanByUserInfo(user), logSource.getSourceName(), "queue");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Reports this row's singer with a fixed position of 0, not the adapter position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, singer, 0);
                    }
                }
            });

            // Undoes an INVISIBLE set by an earlier bind of an inactive singer.
            holder.rootView.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE keeps the row's space in the layout. The listeners are removed so a hidden
            // row cannot act on a stale singer.
            holder.rootView.setVisibility(View.INVISIBLE);
            holder.rootView.setOnClickListener(null);
            holder.civAvatar.setOnClickListener(null);

        }
    }

    /**
     * Fields are package-private so the generated binding class can assign and clear them.
     */
    public static class SingerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root_view)
        ViewGroup rootView;
        @BindView(R.id.civ_avatar_cover)
        ImageView coverImg;
        @BindView(R.id.civ_avatar)
        BadgeAvatarView civAvatar;
        @BindView(R.id.tv_position)
        TextView tvPosition;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_song)
        TextView tvSong;

        SingerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the given value as it is, without subtracting it from the duration as bindSinger
         * does.
         */
        public void updateTime(long progress) {
            tvTime.setText(AudioEngineProvider.formatDuration(progress));
        }

    }

}
