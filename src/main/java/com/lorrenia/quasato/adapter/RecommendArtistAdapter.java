/*
 * Binds each recommended artist's name and picture, and sets a tap handler on every bind. The
 * handler captures that artist and opens the artist detail page through ProfileNavigator with the
 * name, id and 0. Rows come from the base class's data list, which also sets the item count.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.local.RecommendArtistBean;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.view.viewHolder.ArtistRecommendViewHolder;

/**
 * The artists page's row of recommended artists (the ones the user opened before): picture and
 * name; a tap opens the artist's songs.
 */
public class RecommendArtistAdapter extends SongRecyclerAdapter<RecommendArtistBean> {

    public RecommendArtistAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtistRecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ArtistRecommendViewHolder holder = (ArtistRecommendViewHolder) viewHolder;
        RecommendArtistBean artist = getDataList().get(position);
        holder.nameTv.setText(artist.name);
        // Loads with the row's own context and shows the singer placeholder until the picture
        // arrives.
        ImageLoader2.with(holder.itemView.getContext())
                .load(artist.profileImage)
                .placeholder(R.drawable.singer_place_holder)
                .into(holder.headIv);
        // Set on every bind, so a recycled row always opens the artist it shows now. The context
        // comes from the tapped view.
        holder.itemView.setOnClickListener(v -> ProfileNavigator.launchArtistDetail(v.getContext(), artist.name, artist.id, 0));
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }
}
