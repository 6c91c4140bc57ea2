/*
 * Binds each SongList.Song in the inherited data list to a row of the shared song-list layout,
 * with its cover, title, artist and sung count, and sends a tap on the row to
 * ProfileNavigator.openSongDetail with the song's title and id.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.view.viewHolder.SingCommonSongListViewHolder;

/**
 * The free and VIP song lists (SingSongListFragment): cover, title, artist and how often each was
 * sung; a tap opens the song's page.
 */
public class SingSongAdapter extends SongRecyclerAdapter<SongList.Song> {

    public SingSongAdapter(Context context) {
        super(context);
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
        // The list comes from SongRecyclerAdapter, and getItemCount reports its size, so every
        // position RecyclerView asks for is a valid index.
        SongList.Song song = getDataList().get(position);
        holder.nameTextView.setText(song.title);
        holder.authorTextView.setText(song.artist);
        // A count of zero or less hides the view and frees its space. The text is still written,
        // so a recycled row never keeps the count of a song bound earlier.
        holder.detailTextView.setVisibility(song.sing_count > 0 ? View.VISIBLE : View.GONE);
        holder.detailTextView.setText(String.valueOf(song.sing_count));
        ImageLoader2.with(holder.itemView.getContext())
                .load(song.cover_image)
                .placeholder(R.drawable.song_place_holder)
                .into(holder.headImageView);
        // This uses the context field from SongRecyclerAdapter, the one given to the constructor,
        // not the row view's context.
        holder.itemView.setOnClickListener(v -> ProfileNavigator.openSongDetail(context, song.title, song.id));
    }

    @Override
    public int getItemCount() {
        // The row count is the list's size, so the rows match the indexes that onBindViewHolder
        // reads.
        return getDataList().size();
    }
}
