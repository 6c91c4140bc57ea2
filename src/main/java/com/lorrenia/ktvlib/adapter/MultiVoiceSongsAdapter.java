/*
 * Shows the multi-voice song list in a RecyclerView, one row per song with a title, a delete icon
 * and a wave bar marking the song now playing. setSongs swaps the list and redraws every row. Each
 * bind reads the playing song from RoomSongManager and the play state from
 * PartyMultiChatStreamController, so the highlight changes only when rows are rebound. Row taps
 * and delete taps go to the SongActionListener given to the constructor.
 */
package com.lorrenia.ktvlib.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.MusicWaveBar;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.controller.PartyMultiChatStreamController;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.online.effects.RoomSongManager;

import java.util.List;

public class MultiVoiceSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SongList.Song> songs;
    private SongActionListener listener;
    /**
     * Time in milliseconds of the last row click passed on to the listener; it is shared by all
     * rows, so a tap on any row within 50 ms of it is dropped.
     */
    private long lastClickTime;

    public MultiVoiceSongsAdapter(Context context, SongActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_multi_chat_item_song_list, parent, false);
        return new LiveSongsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LiveSongsHolder holder = (LiveSongsHolder) viewHolder;
        // songs must be set through setSongs first; while it is null getItemCount returns 0, so no
        // bind happens.
        final SongList.Song song = songs.get(position);
        // For title "Hello" and artist "Ann" this gives "Hello -Ann".
        String song_name_artist = song.title + " -" + song.artist;
        holder.tvSongsTitle.setText(song_name_artist);
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(song_name_artist);
            // Shrinks the text from "-" plus the artist to the end to 11 dip; for "Hello -Ann"
            // that is indices 6 to 10. If building the span throws, the catch leaves the plain
            // text set above in place.
            builder.setSpan(new AbsoluteSizeSpan(11, true), song_name_artist.indexOf("-" + song.artist), song_name_artist.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tvSongsTitle.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteSong(position);
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Accepts a click only if more than 50 ms have passed since the last accepted
                    // one. The second argument tells the listener whether playback is in the STOP
                    // state.
                    if (System.currentTimeMillis() - lastClickTime > 50) {
                        lastClickTime = System.currentTimeMillis();
                        listener.onSongClick(song, PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.STOP);
                    }
                }
            }
        });
        // A row is highlighted only when its id equals the playing song's id and the play state is
        // PLAYING, PAUSE or RESUME. With no playing song or any other state, the row is reset.
        if (RoomSongManager.LiveSongListManager.getPlayingSong() != null && RoomSongManager.LiveSongListManager.getPlayingSong().id.equals(song.id) && (PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.PLAYING || PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.PAUSE || PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.RESUME)) {
            holder.tvSongsTitle.setTextColor(ResourceUtils.getColor(R.color.st_pink));
            holder.musicWaveBar.setVisibility(View.VISIBLE);
            // For songState 0 or 2 the wave animates; any other value holds it paused.
            if (RoomSongManager.LiveSongListManager.getPlayingSong().songState != 2 && RoomSongManager.LiveSongListManager.getPlayingSong().songState != 0) {
                holder.musicWaveBar.pauseWave();
            } else {
                holder.musicWaveBar.startWave();
            }
        } else {
            // Recycled holders may still show another song's highlight, so this branch restores
            // white text and hides the wave.
            holder.tvSongsTitle.setTextColor(ResourceUtils.getColor(R.color.white));
            // Stops the wave and hides it.
            holder.musicWaveBar.stopWave();
            holder.musicWaveBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    public void setSongs(List<SongList.Song> list) {
        this.songs = list;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for row actions. The delete callback receives the position the row had when it was
     * bound.
     */
    public interface SongActionListener {
        /**
         * 歌曲的点击事件回调
         *
         * @param isStop 当前播放状态是否为停止
         */
        void onSongClick(SongList.Song song, boolean isStop);
        void onDeleteSong(int position);
    }

    /**
     * Holds one row's views, filled from the annotated IDs by ButterKnife.bind in the constructor.
     */
    public class LiveSongsHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_song_title)
        TextView tvSongsTitle;
        @BindView(R.id.iv_wavebar)
        MusicWaveBar musicWaveBar;
        @BindView(R.id.iv_delete_song)
        ImageView ivDelete;
        @BindView(R.id.live_song_item_root)
        View rootView;

        public LiveSongsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
