package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.view.MultiVoiceSeatAnimView;
import com.lorrenia.quasato.ktv.bean.SeatInfo;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.multichat.GetSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The multi-voice room's seats but the host's (seat 100, which the head fragment shows): the
 * gateway's seat list (host message 720001) in two rows of four, each with its user, or empty or
 * locked, and the ripple while its user speaks. The seat list goes on to the gift area (700403),
 * and each seated user's seat view (700401) for the gifts' flight. The list is asked for once
 * the user is in the room (at once, if the user is in it already) and at each seat change
 * (720101). A tap on the user's own seat leaves it, on another user opens that user's options
 * (700412, in the head fragment); on an empty seat a manager picks a user for it (700406), anyone
 * else takes it.
 */
public class MultiVoiceSeatFragment extends PartyFragment2 {

    /** The seat dialogs. */
    public enum DialogType {
        CLOSE_SEAT_CONFIRM, REMOVE_USER_FROM_SEAT, RECEIVE_INVITE_NOTICE, SHOW_INVITE_USER
    }

    private final ArrayList<SeatInfo> seats = SeatInfoListSupplier.INSTANCE.createList();
    private final SeatAdapter adapter = new SeatAdapter();
    private RecyclerView seatList;

    public static MultiVoiceSeatFragment newInstance() {
        return new MultiVoiceSeatFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        seatList = new RecyclerView(inflater.getContext());
        seatList.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        seatList.addItemDecoration(new SeatItemDecoration());
        seatList.setAdapter(adapter);
        if (RoomManager.INSTANCE.getJoined()) {
            RoomManager.INSTANCE.resetSeats();
        }
        return seatList;
    }

    @Override
    public void onHostMessage(Message msg) {
        if (msg != null && msg.what == 720001 && msg.obj instanceof GetSeatRes) {
            showSeats(((GetSeatRes) msg.obj).seatItems);
        } else if (msg != null && (msg.what == 700010 || msg.what == 700011 || msg.what == 720101)) {
            RoomManager.INSTANCE.resetSeats();
        }
    }

    private void showSeats(java.util.List<SeatItem> items) {
        seats.clear();
        if (items != null) {
            for (SeatItem item : items) {
                if (item.seatId == SeatItem.SEAT_ID_HOST) {
                    continue;
                }
                SeatInfo seat = new SeatInfo(item.seatId);
                seat.updateSeatItem(item);
                if (item.userId > 0) {
                    seat.setUserInfo(SmGatewayManager.getInstance().getUserInfo(item.userId, item.userName));
                }
                seats.add(seat);
            }
        }
        adapter.notifyDataSetChanged();
        sendMessageObject(700403, new ArrayList<>(seats));
        if (seatList != null) {
            // the seats' views exist once the list has laid them out
            seatList.post(this::sendSeatViews);
        }
    }

    private void sendSeatViews() {
        HashMap<Long, ViewGroup> views = new HashMap<>();
        for (int i = 0; i < seats.size(); i++) {
            UserInfo user = seats.get(i).getUserInfo();
            RecyclerView.ViewHolder holder = seatList.findViewHolderForAdapterPosition(i);
            if (user != null && holder != null) {
                views.put(user.uid, (ViewGroup) holder.itemView);
            }
        }
        sendMessageObject(700401, views);
    }

    private void onSeatClick(SeatInfo seat) {
        SeatItem item = seat.getSeatItem();
        if (item == null || seat.isLockState()) {
            return;
        }
        UserInfo user = seat.getUserInfo();
        if (user != null && UserManager.INSTANCE.isMe(String.valueOf(user.uid))) {
            RoomManager.INSTANCE.unlockSeat(item.seatId);
        } else if (user != null) {
            sendMessage(700412, UserInfo.parseFromUserInfo(user), item.seatId, 0);
        } else if (RoomManager.INSTANCE.getRoomState().isManager()) {
            sendMessageObject(700406, item);
        } else {
            RoomManager.INSTANCE.lockSeat(item.seatId, SeatItem.JOINTYPE.JOIN);
        }
    }

    private class SeatAdapter extends RecyclerView.Adapter<SeatHolder> {
        @NonNull
        @Override
        public SeatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SeatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_voice_seat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SeatHolder holder, int position) {
            holder.bind(seats.get(position), position);
        }

        @Override
        public int getItemCount() {
            return seats.size();
        }
    }

    private class SeatHolder extends RecyclerView.ViewHolder {
        private final MultiVoiceSeatAnimView ripple;
        private final ImageView avatar;
        private final TextView name;

        SeatHolder(View itemView) {
            super(itemView);
            ripple = itemView.findViewById(R.id.multi_voice_seat_ripple);
            avatar = itemView.findViewById(R.id.multi_voice_seat_avatar);
            name = itemView.findViewById(R.id.multi_voice_seat_name);
        }

        void bind(SeatInfo seat, int position) {
            itemView.setOnClickListener(v -> onSeatClick(seat));
            UserInfo user = seat.getUserInfo();
            if (user == null) {
                avatar.setImageDrawable(null);
                name.setText(String.valueOf(position + 1));
                avatar.setAlpha(seat.isLockState() ? 0.3f : 1f);
                return;
            }
            avatar.setAlpha(1f);
            name.setText(user.nickName);
            ImageLoader2.with(itemView.getContext()).load(user.profile_image).into(avatar);
            SeatItem item = seat.getSeatItem();
            if (item != null && item.isOnSpeaking() && !ripple.isRunning()) {
                ripple.start();
            }
        }
    }
}
