/*
 * Binds each playlist card from the base class's data list and attaches a tap handler on every
 * bind. That handler captures the playlist bound at that moment, so a recycled card opens the
 * playlist it currently shows. A tap builds a playlist deep link from the title and id and opens
 * it through UrlRouter. refresh only redraws, and the data stays as it is.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.PlayLists;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.view.viewHolder.PlaylistViewHolder;

/**
 * The playlists' grid: each card shows a playlist's cover, title and number of songs, and opens its songs.
 */
public class PlaylistAdapter extends SongRecyclerAdapter<PlayLists.PlaylistBean> {

    public PlaylistAdapter(Context context) {
        super(context);
    }

    /** Shows the data that it holds again. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        final PlayLists.PlaylistBean playlist = getDataList().get(position);
        viewHolder.itemPlaylistName.setText(playlist.title);
        // The track count is formatted into the playlist_tracks string resource.
        viewHolder.itemPlaylistTracks.setText(context.getString(R.string.playlist_tracks, playlist.tracks));
        // A plain background color stands in until the cover loads.
        ImageLoader2.with(context).load(playlist.cover).placeholder(R.color.play_list_background_color).into(viewHolder.itemPlaylistPic);
        // Replaced on each bind, so the final variable always refers to this card's current
        // playlist.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the title and id, with the middle argument left empty.
                UrlRouter.INSTANCE.openUrl(context, DeepLinks.getPlaylistSongUrl(playlist.title, "", playlist.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }
}
