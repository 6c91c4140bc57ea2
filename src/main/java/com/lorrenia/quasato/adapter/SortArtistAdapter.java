/*
 * Binds Artist entries to the item_sort_artist layout through ArtistViewHolder, with picture, name
 * and first letter, and opens the artist's songs through ProfileNavigator.launchArtistDetail when
 * a row is tapped.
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
import com.lorrenia.quasato.bean.Artist;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.view.viewHolder.ArtistViewHolder;

/**
 * The alphabetical artist list (SortArtistFragment): picture, name and, on the first artist of
 * each letter, the letter; a tap opens the artist's songs.
 */
public class SortArtistAdapter extends SongRecyclerAdapter<Artist> {

    public SortArtistAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ArtistViewHolder holder = (ArtistViewHolder) viewHolder;
        Artist artist = getDataList().get(position);
        holder.name.setText(artist.name);
        // The letter text is written on every row. Whether it shows depends only on the Artist's
        // showTag flag, because this adapter never compares an artist with its neighbours.
        holder.tag.setText(artist.getFirstLetter());
        holder.tag.setVisibility(artist.showTag ? View.VISIBLE : View.GONE);
        // The singer placeholder covers the time before the picture loads.
        ImageLoader2.with(holder.itemView.getContext())
                .load(artist.profileImage)
                .placeholder(R.drawable.singer_place_holder)
                .into(holder.head);
        // artistId is used when it is present; when it is null, the artist's id is used instead.
        // The last argument is always 0 from this list.
        holder.itemView.setOnClickListener(v -> ProfileNavigator.launchArtistDetail(v.getContext(), artist.name,
                artist.artistId != null ? artist.artistId : artist.id, 0));
    }

    @Override
    public int getItemCount() {
        // The inherited list's size, which keeps bound positions in range.
        return getDataList().size();
    }
}
