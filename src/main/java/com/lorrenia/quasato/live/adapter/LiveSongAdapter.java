/*
 * Binds SongList.Song rows from the list that setItems passes to SongRecyclerAdapter's setData,
 * each showing title, artist and two buttons. setActionEnabled shows or hides both buttons, and
 * taps go to the listener from setActionListener. Neither setter redraws anything, so a change
 * appears only on rows bound after it.
 */
package com.lorrenia.quasato.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.SongList;

import java.util.List;

/**
 * The songs of a live room's list. Each row can pick the song to sing now or add it to the list;
 * the buttons show only while actions are enabled.
 */
public class LiveSongAdapter extends SongRecyclerAdapter<SongList.Song> {

    private boolean actionEnabled;
    private SongActionListener actionListener;

    public LiveSongAdapter(Context context) {
        super(context);
    }

    public void setActionEnabled(boolean enabled) {
        this.actionEnabled = enabled;
    }

    public void setActionListener(SongActionListener listener) {
        this.actionListener = listener;
    }

    public void setItems(List<SongList.Song> songs) {
        setData(songs);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_song, parent, false);
        return new SongHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongHolder songHolder = (SongHolder) holder;
        final SongList.Song song = getDataList().get(position);
        songHolder.title.setText(song.title);
        songHolder.artist.setText(song.artist);
        // Both buttons share one visibility, so a row shows both or neither.
        int visibility = actionEnabled ? View.VISIBLE : View.GONE;
        songHolder.pick.setVisibility(visibility);
        songHolder.add.setVisibility(visibility);
        // The listeners are set again on each bind, so a recycled row reports its current song;
        // with no listener set, a tap does nothing.
        songHolder.pick.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onSongPicked(song);
            }
        });
        songHolder.add.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onSongAdded(song);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null data list counts as no rows.
        return getDataList() == null ? 0 : getDataList().size();
    }

    public interface SongActionListener {
        void onSongPicked(SongList.Song song);

        void onSongAdded(SongList.Song song);
    }

    /**
     * Holds the four views of item_live_song; pick and add are TextViews used as buttons.
     */
    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final TextView pick;
        final TextView add;

        SongHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_live_song_title);
            artist = itemView.findViewById(R.id.tv_live_song_artist);
            pick = itemView.findViewById(R.id.tv_live_song_pick);
            add = itemView.findViewById(R.id.tv_live_song_add);
        }
    }
}
