/*
 * Binds ArtistSongs.SongListBean rows in the shared song-list layout and adds what other song
 * lists leave out: price and VIP tags on the title, an uploader line, and a free-unlock badge.
 * Each bind writes every view whose content can vary, so reused rows carry nothing over. A tap on
 * the row or on the sing button goes to this adapter's own OnSongClickListener.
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
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.util.SongTagHelper;
import com.lorrenia.quasato.view.viewHolder.SingCommonSongListViewHolder;

/**
 * The songs of one tag: cover, title with its price/VIP tags, artist, uploader and how often it was
 * sung. A tap on the row or on the sing button hands the song and its place to the listener.
 */
public class TagSongAdapter extends SongRecyclerAdapter<ArtistSongs.SongListBean> {

    /**
     * Set once in the constructor and used by both tap handlers of every row.
     */
    private final OnSongClickListener listener;

    public TagSongAdapter(Context context, OnSongClickListener listener) {
        super(context);
        this.listener = listener;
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
        // Runs after setText, on the same view that holds the title. The flags are passed exactly
        // as the bean holds them.
        SongTagHelper.INSTANCE.applyTags(holder.nameTextView, song.is_vip, song.token_price, false,
                song.showScore, song.isSupoortCorrectAudio(), song.isLimitFree);
        holder.authorTextView.setText(song.artist);
        // TextUtils.isEmpty treats both null and "" as empty. So a song with description "" shows
        // the app name and the official icon, while any other text shows that text and the
        // uploader icon.
        if (!TextUtils.isEmpty(song.description)) {
            holder.uploaderTextView.setText(song.description);
            // Both branches set the left icon, so a reused row never keeps the other branch's
            // icon.
            holder.uploaderTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0);
        } else {
            holder.uploaderTextView.setText(R.string.app_name);
            holder.uploaderTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_official, 0, 0, 0);
        }
        // The count is written only when it is positive. When it is zero or less, the view is
        // hidden and keeps whatever text it had.
        if (song.sing_count > 0) {
            holder.detailTextView.setVisibility(View.VISIBLE);
            holder.detailTextView.setText(String.valueOf(song.sing_count));
        } else {
            holder.detailTextView.setVisibility(View.GONE);
        }
        // The badge follows isUnlockVipSongPlayad on each bind.
        holder.freeImageView.setVisibility(song.isUnlockVipSongPlayad ? View.VISIBLE : View.GONE);
        // The placeholder also serves as the error image, so a failed load looks the same as a
        // cover that is still loading.
        ImageLoader2.with(holder.itemView.getContext())
                .load(song.cover_image)
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .into(holder.headImageView);
        // Replaced on every bind, so a click hands on the song bound last and its place in the list.
        holder.itemView.setOnClickListener(v -> {
            listener.onSongClick(song, position);
        });
        holder.singView.setOnClickListener(v -> {
            listener.onSongSing(song, position);
        });
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }

    /**
     * Implemented by the screen that shows the list. It is a separate type from
     * SingerSongAdapter's listener, even though the method names are the same.
     */
    public interface OnSongClickListener {
        void onSongClick(ArtistSongs.SongListBean songListBean, int position);

        void onSongSing(ArtistSongs.SongListBean songListBean, int position);
    }
}
