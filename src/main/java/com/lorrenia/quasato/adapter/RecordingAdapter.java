/*
 * Binds a song's recordings and makes one tap handler per holder in onCreateViewHolder. The
 * handler reads the position at tap time, checks it against the data list and hands the whole
 * list, the item and the index to the listener. Binding shows the singer's avatar and name, or
 * hides both while keeping their space, and writes the duration as minutes and two-digit seconds.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.view.viewHolder.SongDetailNewRecordingViewHolder;

import java.util.List;
import java.util.Locale;

/**
 * A song's newest recordings: the singer's avatar and name and the recording's length; a tap
 * plays the list from that recording.
 */
public class RecordingAdapter extends SongRecyclerAdapter<Recordings> {

    public interface OnItemActionListener {
        void onItemClick(List<Recordings> list, Recordings recordings, int position);

        void onError(String errorMessage);
    }

    /**
     * Optional, so taps are ignored until it is set.
     */
    private OnItemActionListener listener;

    public RecordingAdapter(Context context) {
        super(context);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SongDetailNewRecordingViewHolder holder = new SongDetailNewRecordingViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_detail_new_recording, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // The bounds check drops NO_POSITION and positions past the end when the list changed
            // after layout.
            if (listener != null && position >= 0 && position < getDataList().size()) {
                listener.onItemClick(getDataList(), getDataList().get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SongDetailNewRecordingViewHolder holder = (SongDetailNewRecordingViewHolder) viewHolder;
        Recordings item = getDataList().get(position);
        if (item.user != null) {
            holder.itemNewRecordingHeadIv.setVisibility(View.VISIBLE);
            holder.itemNewRecordingAuthorTv.setVisibility(View.VISIBLE);
            holder.itemNewRecordingHeadIv.setAvatar(item.user.avatar);
            holder.itemNewRecordingAuthorTv.setUserName(item.user.stageName, item.user.userLevel, item.user.vipLevel);
        } else {
            // INVISIBLE keeps the space, so durations line up across rows with and without a
            // singer.
            holder.itemNewRecordingHeadIv.setVisibility(View.INVISIBLE);
            holder.itemNewRecordingAuthorTv.setVisibility(View.INVISIBLE);
        }
        // A row without a recording shows 0:00.
        int seconds = item.recording != null ? item.recording.duration : 0;
        // Minutes come from integer division and seconds from the remainder, padded to two digits.
        // Example: 125 s gives 125/60 = 2 and 125%60 = 5, shown as 2:05. Locale.US keeps ASCII
        // digits whatever the device locale.
        holder.itemNewRecordingTimeTv.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }
}
