/*
 * Binds collab rows from the base class's data list, and sets each button's handler once per
 * holder in onCreateViewHolder. Every handler looks up its row through itemAt when tapped, so a
 * stale or out-of-range position does nothing. Each also checks that a listener is set and that
 * the fields it needs are present. While binding, the room label asks the listener's isLiveEnded
 * and is shown only on an explicit false. A missing starter hides the avatar and name but keeps
 * their space.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.user.model.UserRoomModel;
import com.lorrenia.quasato.view.viewHolder.AdViewHolder;
import com.lorrenia.quasato.view.viewHolder.SongDetailCollabViewHolder;

import java.util.List;

/**
 * A song's collabs waiting for a partner: the starter, the cover, the grade, plays and
 * description, and a join button. A tap opens the recording, the play button plays the list from
 * it, and the room label (while the starter is in a live room) opens the room.
 */
public class CollabAdapter extends SongRecyclerAdapter<Recordings> {

    public interface OnActionListener {
        void onPlayRecording(List<Recordings> recordingsList, Recordings recordings, int position);

        void onRecordingSelected(String recordingId);

        void onJoinCollab(Recordings recordings, int position);

        void onRoomClick(String roomType, String roomId, String userId);

        /** Whether the room has ended (null when not known): the label shows only for false. */
        Boolean isLiveEnded(String roomType, String roomId);
    }

    /**
     * Optional. Every callback and the room-state query check it for null.
     */
    private OnActionListener listener;

    public CollabAdapter(Context context, AdViewHolder.OnAdCloseListener onAdCloseListener) {
        super(context);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SongDetailCollabViewHolder holder = new SongDetailCollabViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_detail_collab, parent, false));
        holder.itemView.setOnClickListener(v -> {
            Recordings item = itemAt(holder);
            // A row tap needs the recording for its id, so rows without one do nothing.
            if (listener != null && item != null && item.recording != null) {
                listener.onRecordingSelected(item.recording.id);
            }
        });
        holder.llPlayRight.setOnClickListener(v -> {
            Recordings item = itemAt(holder);
            if (listener != null && item != null) {
                // Passes the whole data list along with the item and index, so playback can
                // continue past the tapped recording.
                listener.onPlayRecording(getDataList(), item, holder.getAdapterPosition());
            }
        });
        holder.tvRightBtn.setOnClickListener(v -> {
            Recordings item = itemAt(holder);
            if (listener != null && item != null) {
                listener.onJoinCollab(item, holder.getAdapterPosition());
            }
        });
        holder.roomStateLabel.setOnClickListener(v -> {
            Recordings item = itemAt(holder);
            // The starter's live room comes from the user, so a row without a user or room ignores
            // the tap.
            if (listener != null && item != null && item.user != null && item.user.room != null) {
                UserRoomModel room = item.user.room;
                listener.onRoomClick(room.roomType, room.roomId, item.user.userID);
            }
        });
        return holder;
    }

    /**
     * Returns null for NO_POSITION (-1) or a position past the end, for example a tap that arrives
     * after the list shrank.
     */
    private Recordings itemAt(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position >= 0 && position < getDataList().size() ? getDataList().get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SongDetailCollabViewHolder holder = (SongDetailCollabViewHolder) viewHolder;
        Recordings item = getDataList().get(position);
        if (item.user != null) {
            holder.imgUserIcon.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.imgUserIcon.loadAvatar(item.user.avatar, null, null, null);
            holder.name.setUserName(item.user.stageName, item.user.userLevel, item.user.vipLevel);
        } else {
            // INVISIBLE rather than GONE keeps the avatar and name space, so rows with and without
            // a starter line up.
            holder.imgUserIcon.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
        }
        holder.txtSongName.setText(item.song != null ? item.song.title : "");
        if (item.recording != null) {
            holder.txtSongGrade.setText(item.recording.grade);
            holder.txtPlayNum.setText(String.valueOf(item.recording.views));
            holder.tvDesc.setTextWithCategories(item.recording.recording_desc, item.recording.categories);
            ImageLoader2.with(holder.imgRecordingCover).load(item.recording.cover_image)
                    .placeholder(R.drawable.song_place_holder).into(holder.imgRecordingCover);
        }
        UserRoomModel room = item.user != null ? item.user.room : null;
        // ended stays null, without asking the listener, when there is no room, no room type or no
        // listener.
        Boolean ended = room == null || TextUtils.isEmpty(room.roomType) || listener == null
                ? null : listener.isLiveEnded(room.roomType, room.roomId);
        // Boolean.FALSE.equals also handles null, so unknown (null) and ended (true) both hide the
        // label. Example: isLiveEnded returns null, so the label is gone.
        if (Boolean.FALSE.equals(ended)) {
            holder.roomStateLabel.setVisibility(View.VISIBLE);
            // The second argument passes the inverse of the room's isShow flag.
            holder.roomStateLabel.bindRoomState(room.roomType, !room.isShow);
        } else {
            holder.roomStateLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the data list, which every click lookup and bind also index.
        return getDataList().size();
    }
}
