/*
 * Binds the user's songs and gives each row a button whose handler is made once per holder and
 * reads the position at tap time. The handler calls sing with the song, its index and a log record
 * built from pageName, sourceName and that index. When fromRecording is set, the button reads as
 * adding to the room, and after the action the optional refreshListener is asked to reload.
 * setFromRecording redraws every row so the labels switch at once.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.live.callback.LiveRefreshListener;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.view.viewHolder.MySongViewHolder;

/**
 * The user's songs: cover, title, artist, price and how often it was sung; the button sings the
 * song. In a live room's picker (fromRecording) the button adds the song to the room, and the room
 * is asked to reload its list.
 */
public class MySongsRecyclerViewAdapter extends SongRecyclerAdapter<SongList.Song> {

    private final String pageName;
    private final String sourceName;
    /**
     * Not final: toggled through setFromRecording, and read both when binding and when tapping.
     */
    private boolean fromRecording;
    private LiveRefreshListener refreshListener;

    public MySongsRecyclerViewAdapter(Context context, String pageName, String sourceName) {
        super(context);
        this.pageName = pageName;
        this.sourceName = sourceName;
    }

    public void setFromRecording(boolean fromRecording) {
        this.fromRecording = fromRecording;
        notifyDataSetChanged();
    }

    public void setRefreshListener(LiveRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MySongViewHolder holder = new MySongViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_song, parent, false));
        holder.singBtn.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // Taps whose position is NO_POSITION or past the end, such as during a list change,
            // are ignored.
            if (position < 0 || position >= getDataList().size()) return;
            // A fresh LogRecordBean is built for each tap, carrying the tapped index.
            sing(getDataList().get(position), position, new LogRecordBean(pageName, sourceName, position));
            // The refresh is asked for only in live-room mode, only when a listener was set, and
            // only after sing has returned.
            if (fromRecording && refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
        return holder;
    }

    /** The row's button: sings the song. */
    protected void sing(SongList.Song song, int position, LogRecordBean log) {
        // Protected so a subclass can change what the button does. Here it hands the song, the
        // index and the log to CollabJoiner with the adapter's context.
        CollabJoiner.INSTANCE.joinSong(context, song, position, log);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MySongViewHolder holder = (MySongViewHolder) viewHolder;
        SongList.Song song = getDataList().get(position);
        holder.songName.setText(song.title);
        holder.singerName.setText(song.artist);
        holder.singGoldCount.setText(String.valueOf(song.token_price));
        holder.singCountView.setText(String.valueOf(song.sing_count));
        holder.uploaderView.setText(song.description);
        // The label is chosen on every bind, which is why setFromRecording has to redraw all rows.
        holder.singBtn.setText(fromRecording ? R.string.player_search_queue : R.string.player_search_sing);
        // Glide is keyed on the row's image view, so the load belongs to that view.
        Glide.with(holder.songBgImg).load(song.cover_image).into(holder.songBgImg);
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }
}
