/*
 * Shows ArtistSongs.SongListBean rows in the shared song-list layout and routes two separate taps,
 * one on the row and one on its sing button, to a single OnSongClickListener. A caller that uses
 * the other naming passes an OnSongActionListener instead, and the second constructor wraps it in
 * an OnSongClickListener. The binding code therefore deals with one listener type only.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.view.viewHolder.SingCommonSongListViewHolder;

/**
 * A singer's songs: cover, title and artist; a tap on the row hands the song to the listener's
 * onSongClick, one on its sing button to onSongSing.
 */
public class SingerSongAdapter extends SongRecyclerAdapter<ArtistSongs.SongListBean> {

    /**
     * Each call gets the song and the position it was bound at: onSongClick for the whole row,
     * onSongSing for the sing button.
     */
    public interface OnSongClickListener {
        void onSongClick(ArtistSongs.SongListBean song, int position);

        void onSongSing(ArtistSongs.SongListBean song, int position);
    }

    /** The same two taps under the other names that a song list gives them: the row, and the sing (join) button. */
    public interface OnSongActionListener {
        void onItemClick(ArtistSongs.SongListBean song, int position);

        void onJoinClick(ArtistSongs.SongListBean song, int position);
    }

    /**
     * Set once by the primary constructor and shared by every row.
     */
    private final OnSongClickListener listener;

    public SingerSongAdapter(Context context, String pageName, String sourceName, OnSongClickListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The wrapper forwards each tap unchanged: onSongClick goes to onItemClick and onSongSing goes
     * to onJoinClick, with the same song and position.
     */
    public SingerSongAdapter(Context context, String pageName, String sourceName, OnSongActionListener actions) {
        this(context, pageName, sourceName, new OnSongClickListener() {
            @Override
            public void onSongClick(ArtistSongs.SongListBean song, int position) {
                actions.onItemClick(song, position);
            }

            @Override
            public void onSongSing(ArtistSongs.SongListBean song, int position) {
                actions.onJoinClick(song, position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SingCommonSongListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_song_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SingCommonSongListViewHolder holder = (SingCommonSongListViewHolder) viewHolder;
        ArtistSongs.SongListBean song = getDataList().get(position);
        holder.nameTextView.setText(song.title);
        holder.authorTextView.setText(song.artist);
        ImageLoader2.with(holder.itemView.getContext())
                .load(song.cover_image)
                .placeholder(R.drawable.song_place_holder)
                .into(holder.headImageView);
        // Both handlers are replaced on each bind, so a recycled row reports the song and position
        // it was bound with last.
        holder.itemView.setOnClickListener(v -> listener.onSongClick(song, position));
        // singView is a child of the row, so this tap goes to onSongSing and not to the row's
        // handler.
        holder.singView.setOnClickListener(v -> listener.onSongSing(song, position));
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }
}
