/*
 * Drives a bottom-sheet panel for the room's background music: it shows the shared live song list,
 * lets the user add, delete or tap songs, toggle playback, pick a loop mode and set the volume.
 * Song data and play mode live in RoomSongManager.LiveSongListManager, and playback state and
 * volume live in PartyMultiChatStreamController. The dialog copies that state into its views each
 * time show() runs restoreState(). The slider and the step buttons both save the volume under one
 * preference key. The constructor registers the dialog as a song-position listener, so release()
 * must be called to unregister it and drop the context and dialog.
 */
package com.lorrenia.ktvlib.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.adapter.MultiVoiceSongsAdapter;
import com.lorrenia.ktvlib.helper.SongEditNavigator;
import com.lorrenia.quasato.controller.ChatController;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.online.effects.RoomSongManager;

import java.util.List;

public class BackgroundMusicDialog  implements DialogInterface.OnDismissListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, MultiVoiceSongsAdapter.SongActionListener, ChatController.ChatEndListener , RoomSongManager.SongPositionListener {

    private Context context;
    private BottomSheetDialog dialog;

    private CheckBox loopCheckBox;
    private TextView countText;
    private ViewAnimator songsFlipper;
    private SeekBar volumeBar;
    private ImageView playModeIcon;
    private TextView playModeText;

    private MultiVoiceSongsAdapter songsAdapter;
    /**
     * Static, so the chosen mode is shared by every dialog instance and survives release(); values
     * run from 0 to 2, as noted in onClick.
     */
    private static int activeMode = 0;
    private CheckedListener checkedListener;

    /**
     * Builds the sheet and binds its views; the dialog hears the room song manager's download
     * progress until release().
     */
    public BackgroundMusicDialog(Context context) {
        this.context = context;
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.dialog_multi_voice_background_music);
        dialog.setOnDismissListener(this);
        loopCheckBox = dialog.findViewById(R.id.cb_music_play);
        countText = dialog.findViewById(R.id.tv_music_count);
        songsFlipper = dialog.findViewById(R.id.va_music_songs);
        volumeBar = dialog.findViewById(R.id.sb_music_volume);
        playModeIcon = dialog.findViewById(R.id.iv_play_mode);
        playModeText = dialog.findViewById(R.id.tv_play_mode);
        RecyclerView songsList = dialog.findViewById(R.id.rv_music_songs);
        songsAdapter = new MultiVoiceSongsAdapter(context, this);
        songsList.setLayoutManager(new LinearLayoutManager(context));
        songsList.setAdapter(songsAdapter);
        loopCheckBox.setOnCheckedChangeListener(this);
        volumeBar.setOnSeekBarChangeListener(this);
        int[] clickIds = {R.id.play_mode_container, R.id.iv_songs_add, R.id.multi_voice_add_song, R.id.tv_close,
                R.id.iv_music_delete_all, R.id.iv_vol_down, R.id.iv_vol_up};
        for (int id : clickIds) {
            // Each id must exist in the layout, because the result of findViewById is used
            // directly.
            dialog.findViewById(id).setOnClickListener(this);
        }
        RoomSongManager.LiveSongListManager.addListener(this);
    }

    public CheckBox getLoopCheckBox() {
        return loopCheckBox;
    }

    private void restoreState() {
        // -1 marks a volume that was never saved; it is replaced below by 50, the midpoint of the
        // 0–100 range that adjustVolume clamps to.
        int loopPosition = AppPreferences.instance.getPrefsHolder().getInt("multi_voice_background_music_vol", -1);
        if (volumeBar != null && songsAdapter != null && loopCheckBox != null) {
            if (loopPosition == -1){
                volumeBar.setProgress(50);
            } else {
                volumeBar.setProgress(loopPosition);
            }
            List<SongList.Song> data = RoomSongManager.LiveSongListManager.getSongList();
            songsAdapter.setSongs(data);
            updateSongCount(getSongCount());
            updatePlayMode();
            // When the checkbox state changes here, onCheckedChanged runs handlePlayback. The
            // value matches the controller, so nothing changes: PLAYING sets true and
            // handlePlayback(true) finds neither PAUSE nor STOP, while any other state sets false
            // and handlePlayback(false) finds no PLAYING.
            if (PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.PLAYING) {
                loopCheckBox.setChecked(true);
            } else {
                loopCheckBox.setChecked(false);
            }

            // Flipper child 0 is shown when there are no songs and child 1 when there are, as set
            // in setSongsVisible.
            if (data == null || data.size() == 0) {
                setSongsVisible(false);
            } else {
                setSongsVisible(true);
            }
        }
    }

    public interface CheckedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private void reloadSongs() {
        // Re-reads the manager's list instead of editing the adapter in place, so after a delete
        // the adapter shows the manager's current list.
        songsAdapter.setSongs(RoomSongManager.LiveSongListManager.getSongList());
        updateSongCount(RoomSongManager.LiveSongListManager.getSongList().size());
    }

    public void show() {
        // restoreState runs before the sheet appears, so the views pick up any state that changed
        // while the dialog was hidden.
        restoreState();
        if (dialog != null) {
            dialog.show();
        }
    }

    private void setSongsVisible(boolean visible) {
        if (songsFlipper != null && countText != null) {
            if (visible) {
                if (songsFlipper.getDisplayedChild() != 1) {
                    songsFlipper.setDisplayedChild(1);
                }
                countText.setVisibility(View.VISIBLE);

            } else {
                if (songsFlipper.getDisplayedChild() != 0) {
                    songsFlipper.setDisplayedChild(0);
                }
                // INVISIBLE rather than GONE keeps the count's space in the layout.
                countText.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_mode_container) {

            // 0列表循环，1单曲循环，2随机播放
            activeMode++;
            // Wraps the cycle 0 → 1 → 2 → 0: a tap while in random mode (2) gives 3, which resets
            // to list loop (0).
            if (activeMode == 3) {
                activeMode = 0;
            }
            updatePlayMode();
        } else if (id == R.id.iv_songs_add || id == R.id.multi_voice_add_song) {
            // 添加歌曲
            if (context != null) {
                SongEditNavigator.openAddSongPage(context);
            }
        } else if (id == R.id.tv_close) {
            // 关闭
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (id == R.id.iv_music_delete_all) {
            //删除所有歌曲
            PartyMultiChatStreamController.INSTANCE.stop();
            // The controller is stopped first, so clearing the list leaves no song playing.
            RoomSongManager.LiveSongListManager.clearSongs();
            reloadSongs();
            setSongsVisible(false);
        } else if (id == R.id.iv_vol_down) {
            //减音量
            adjustVolume(false);
        } else if (id == R.id.iv_vol_up) {
            //增加音量
            adjustVolume(true);
        }
    }

    private int adjustVolume(boolean isIncrease) {
        // Steps by 10 and clamps to 0–100: 95 gives 105, clamped to 100; 5 gives −5, clamped to 0.
        // The result is saved at once, whereas a drag is saved only in onStopTrackingTouch.
        int volumePosition = volumeBar.getProgress();
        if (isIncrease) {
            int position = volumePosition + 10;
            volumePosition = position <= 100 ? position : 100;
        } else {
            int position = volumePosition - 10;
            volumePosition = position >= 0 ? position : 0;
        }
        volumeBar.setProgress(volumePosition);
        AppPreferences.instance.getPrefsHolder().putInt("multi_voice_background_music_vol", volumeBar.getProgress());
        return volumePosition;
    }

    private void updatePlayMode(){
        if (playModeIcon != null) {
            if (activeMode == 0) {
                playModeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.multi_voice_background_music_list_cycle_drawable));
                playModeText.setText(ResourceUtils.getString(R.string.live_loop));
            } else if (activeMode == 1) {
                playModeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.multi_voice_background_music_single_cycle_drawable));
                playModeText.setText(ResourceUtils.getString(R.string.live_single_loop));
            } else if (activeMode == 2) {
                playModeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.multi_voice_background_music_random_drawable));
                playModeText.setText(ResourceUtils.getString(R.string.live_random));
            }
            // The manager receives the mode here, both on each mode tap and on each show().
            RoomSongManager.LiveSongListManager.setPlayMode(activeMode);
        }
    }

    private int getSongCount(){
        // Returns 0 when the manager has no list yet.
        return RoomSongManager.LiveSongListManager.getSongList() != null ? RoomSongManager.LiveSongListManager.getSongList().size() : 0;
    }

    private void updateSongCount(int count){
        // A count of 3 is shown as " ( 3 ) ".
        String countString = " ( " + count + " ) ";
        if (countText != null) {
            countText.setText(countString);
        }
    }

    @Override
    public void onDeleteSong(int position) {
        RoomSongManager.LiveSongListManager.removeSong(position);
        reloadSongs();
        // When the last song is removed, the empty view is shown and the manager's playing state
        // is reset.
        if (RoomSongManager.LiveSongListManager.getSongList() == null || RoomSongManager.LiveSongListManager.getSongList().size() == 0) {
            setSongsVisible(false);
            RoomSongManager.LiveSongListManager.resetPlaying();
        }
        // Re-syncs the checkbox to the controller; as in restoreState, the resulting
        // onCheckedChanged finds nothing to start or pause.
        if (PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.PLAYING) {
            loopCheckBox.setChecked(true);
        } else {
            loopCheckBox.setChecked(false);
        }
    }

    @Override
    public void onSongClick(SongList.Song song, boolean start) {
        RoomSongManager.LiveSongListManager.playSong(song, start);
        // Redraws all rows after the manager's playing song has changed.
        songsAdapter.notifyDataSetChanged();
        if (songsFlipper.getDisplayedChild() != 1) {
            songsFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(mVolumeListener != null){
            mVolumeListener.onVolumeChanged(seekBar,progress,fromUser);
        }
        // Every change reaches the controller, including the ones setProgress fires from
        // restoreState and adjustVolume; only touch release and the step buttons save the value.
        PartyMultiChatStreamController.INSTANCE.setVolume(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(mVolumeListener != null){
            mVolumeListener.onVolumeStart(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(mVolumeListener != null){
            mVolumeListener.onVolumeStop(seekBar);
        }
        // Saves the volume once, when the drag ends, rather than on each intermediate value.
        AppPreferences.instance.getPrefsHolder().putInt("multi_voice_background_music_vol", seekBar.getProgress());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(checkedListener != null){
            checkedListener.onCheckedChanged(buttonView,isChecked);
        }
        // handlePlayback reads the controller's state: checking resumes a paused song or starts
        // the first listed song when stopped, and unchecking pauses only while playing; the
        // adapter is then redrawn.
        handlePlayback(isChecked);
        refreshAdapter();
    }

    public void refreshAdapter() {
        if (songsAdapter != null) {
            songsAdapter.notifyDataSetChanged();
        }
    }

    private void handlePlayback(boolean isChecked) {
        if (isChecked) {
            if(PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.PAUSE ){
                PartyMultiChatStreamController.INSTANCE.resumePlayback();
            } else if (PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.STOP) {
                if (RoomSongManager.LiveSongListManager.getSongList() != null && RoomSongManager.LiveSongListManager.getSongList().size() != 0) {
                    // Starts from the first song with start set to true; if the list is missing or
                    // empty, nothing plays and the box stays checked.
                    onSongClick(RoomSongManager.LiveSongListManager.getSongList().get(0), true);
                }
            }
        } else {
            if (PartyMultiChatStreamController.INSTANCE.getPlayState() == PartyMultiChatStreamController.PlayState.PLAYING) {
                PartyMultiChatStreamController.INSTANCE.pause();
            }
        }
    }

    public void release(){
        // Dismisses before dialog is nulled; removing the listener stops onSongPosition from
        // reaching a released instance.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        RoomSongManager.LiveSongListManager.removeListener(this);
        context =null;

        dialog =null;
    }

    public interface VolumeListener{
        void onVolumeStart(SeekBar seekBar);
        void onVolumeChanged(SeekBar seekBar, int progress, boolean fromUser);
        void onVolumeStop(SeekBar seekBar);
    }

    private VolumeListener mVolumeListener;

    @Override
    public void onLog(String log) {

    }

    @Override
    public void onFinished() {
        RoomSongManager.LiveSongListManager.playNext();
    }

    public void dismissDialog(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSongPosition(String songId, int position) {
        // Posts to the Android main thread, so the adapter and the count text are touched there
        // whatever thread reports the position.
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> refreshWhenLoaded(position));
    }

    private void refreshWhenLoaded(int progress){
        // Only a value of 100 or more reloads the list and the count; for example 60 is ignored
        // and 100 refreshes both.
        if (progress >= 100) {
            if (songsAdapter != null) {
                songsAdapter.setSongs(RoomSongManager.LiveSongListManager.getSongList());
                updateSongCount(getSongCount());
            }
        }
    }
}
