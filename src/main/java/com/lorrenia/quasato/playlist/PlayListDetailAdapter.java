/*
 * Adapter for one playlist's recordings, with one row per recording. The row for the recording
 * currently playing gets a pause or resume icon, a cover mask and a moving wave bar; every other
 * row shows an arrow. Tapping a row either resumes that recording, if it is already current, or
 * starts the list at that index. Tapping the cover of the playing row toggles pause. The
 * recordings list is the same list object held by the PlayListRecord passed in, so the activity's
 * in-place edits appear after notifyDataSetChanged.
 */
package com.lorrenia.quasato.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.common.view.MusicWaveBar;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.PlayListRecord;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.PlayerFacade;

import java.util.List;

public class PlayListDetailAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    private List<Recordings> recordings;
    /**
     * The wave bar of the last row bound as playing, kept so a newly bound playing row can sync
     * its animation with it.
     */
    private MusicWaveBar playingWaveBar;
    /**
     * Stays null when the adapter is built without a playlist.
     */
    private PlayerConfig playList;

    /**
     * Set only on the cover of the playing row, and cleared on all other rows.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PlayerController.getInstance().isPlaying()) {
                PlayerController.getInstance().pause();
            } else {
                PlayerController.getInstance().syncPlaybackState();
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The holder comes back from the view tag set in its constructor; the bounds check
            // drops clicks whose stored position no longer fits the list.
            PlayListDetailItemViewHolder holderThree = (PlayListDetailItemViewHolder) view.getTag();
            if (holderThree.position >= 0 && holderThree.position < recordings.size()) {
                // The current recording is resumed rather than started again from the queue.
                if (PlayerFacade.isCurrentRecording(recordings.get(holderThree.position))) {
                    PlayerFacade.resumeOnlineRecording(activity, "source_free_songs_list_detail");
                } else {
                    PlayerFacade.playListDeferred(recordings, holderThree.position, playList, "source_free_songs_list_detail");
                }
            }
        }
    };

    public PlayListDetailAdapter(BaseActivity activity, PlayListRecord playList) {
        this.activity = activity;
        // With a null playlist, recordings stays null and getItemCount returns 0, so no row or
        // click handler ever reads it.
        if (playList != null) {
            this.recordings = playList.recording_list;
            this.playList = PlayerConfig.create(
                    playList.playlist_id, playList.name,
                    PlayerConfig.PlaybackType.SERVER_PLAY_LIST);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_play_list_detail, viewGroup, false);
        PlayListDetailItemViewHolder holder = new PlayListDetailItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PlayListDetailItemViewHolder) {
            PlayListDetailItemViewHolder holder = (PlayListDetailItemViewHolder) viewHolder;
            // Saved for itemClickListener, which reads it back through the view tag.
            holder.position = position;
            Recordings recording = recordings.get(position);
            if (recording.song != null) {
                holder.titleTv.setText(recording.song.title);
                holder.singerTv.setText(recording.song.artist);
                if (!activity.isActivityDestroyed()) {
                    ImageLoader2.with(activity)
                            .load(recording.song.cover_image)
                            .placeholder(R.drawable.song_place_holder)
                            .into(holder.coverIv);
                }
            }
            holder.rootView.setOnClickListener(itemClickListener);

            // Both branches set every view that differs between them, so a recycled holder does
            // not keep the previous row's playing state.
            if (PlayerFacade.isCurrentRecording(recording)) {
                holder.arrowRightIv.setVisibility(View.INVISIBLE);
                holder.pauseIv.setVisibility(View.VISIBLE);
                holder.coverMaskIv.setVisibility(View.VISIBLE);
                holder.coverIv.setOnClickListener(playPauseListener);
                holder.musicWaveBar.setVisibility(View.VISIBLE);
                // Syncs only with a different, earlier bar, so the animation continues across
                // rebinds.
                if (playingWaveBar != null && playingWaveBar != holder.musicWaveBar) {
                    holder.musicWaveBar.syncWith(playingWaveBar);
                }
                playingWaveBar = holder.musicWaveBar;
                // The icon shows resume while paused and pause while playing; the wave bar follows
                // the same state.
                if (PlayerController.getInstance().isPaused()) {
                    holder.pauseIv.setImageResource(R.drawable.icon_play_resume);
                    holder.musicWaveBar.pauseWave();
                } else {
                    holder.pauseIv.setImageResource(R.drawable.ic_pause_transparent);
                    holder.musicWaveBar.startWave();
                }
            } else {
                holder.arrowRightIv.setVisibility(View.VISIBLE);
                holder.pauseIv.setVisibility(View.GONE);
                holder.coverIv.setOnClickListener(null);
                holder.coverMaskIv.setVisibility(View.GONE);
                // Resets the cover's fog so a recycled playing row does not stay dimmed.
                holder.coverIv.setFogAlpha(0);
                holder.musicWaveBar.stopWave();
                holder.musicWaveBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero when the adapter has no playlist.
        return recordings != null ? recordings.size() : 0;
    }

}
