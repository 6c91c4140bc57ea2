/*
 * A bottom-sheet dialog over the room's song queue, which RoomSongManager.LiveSongListManager
 * holds. The user can change the play mode, play or remove songs, and jump to song search.
 * configureWindow binds the views and the adapter. onShown loads the queue and the mode and
 * registers for song-position callbacks, and onDismiss unregisters. Adapter callbacks change the
 * queue through the manager and then refresh the list, and position callbacks of 100 or more
 * reload the queue on the main thread.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.SongSearchLauncher;
import com.lorrenia.livelib.room.adapter.LiveSongsAdapter;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.online.effects.RoomSongManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SongListDialog extends ResizableDialog implements View.OnClickListener,
        LiveSongsAdapter.OnSongActionListener, RoomSongManager.SongPositionListener {

    private static final String TAG = SongListDialog.class.getSimpleName();
    /**
     * Static, so the chosen mode outlives each dialog and the next instance opens with it. Per
     * updatePlayMode, 0 is loop, 1 is single loop and 2 is random.
     */
    private static int playMode = 0;
    private ImageView playModeIcon;
    private TextView playModeText;
    private ImageView effectIcon;
    private ImageView addSongIcon;
    private XRecyclerView songsRecycler;
    private LiveSongsAdapter songsAdapter;
    private View errorView;
    private View closeView;

    public SongListDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_room_dialog_song_list;
    }

    @Override
    public void configureWindow(Window window) {
        playModeIcon = window.findViewById(R.id.iv_play_mode);
        playModeText = window.findViewById(R.id.tv_play_mode);
        effectIcon = window.findViewById(R.id.iv_song_effect);
        addSongIcon = window.findViewById(R.id.iv_songs_add);
        songsRecycler = window.findViewById(R.id.live_room_songs_recycler);
        songsRecycler.setPullRefreshEnabled(false);
        errorView = window.findViewById(R.id.lyt_error);
        closeView = window.findViewById(R.id.tv_close);

        ((TextView) window.findViewById(R.id.tv_message_2)).setText(ResourceUtils.getString(R.string.live_songlist_tips_data));
        TextView serachnow = window.findViewById(R.id.tv_refresh);
        serachnow.setText(ResourceUtils.getString(R.string.live_serachnow));

        songsAdapter = new LiveSongsAdapter(getActivity(), this);
        songsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        songsRecycler.setAdapter(songsAdapter);

        addSongIcon.setOnClickListener(this);
        closeView.setOnClickListener(this);
        serachnow.setOnClickListener(this);
        window.findViewById(R.id.play_mode_container).setOnClickListener(this);
    }

    @Override
    public int getDialogWidth() {
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT.
        return -1;
    }

    @Override
    public boolean isBottomSheet() {
        return true;
    }

    @Override
    public int getDialogHeight() {
        // 384 dp converted to pixels for the current screen density.
        return DensityUtils.dp2px(384.0f);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        RoomSongManager.LiveSongListManager.removeListener(this);
    }

    /**
     * Reloads the queue, reapplies the stored play mode and shows the list, then registers this
     * dialog for song-position updates. onDismiss does the matching removal.
     */
    public void refreshData() {
        refreshCurrentSong();
        updatePlayMode();
        showSongList();
        RoomSongManager.LiveSongListManager.addListener(this);
    }

    private void refreshCurrentSong() {
        songsAdapter.setSongList(RoomSongManager.LiveSongListManager.getSongList());
    }

    private void updatePlayMode() {
        // Any value other than 0, 1 or 2 leaves the icon and text unchanged but is still passed to
        // the manager.
        if (playMode == 0) {
            playModeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.live_song_normal_recycle));
            playModeText.setText(ResourceUtils.getString(R.string.live_loop));
        } else if (playMode == 1) {
            playModeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.live_song_single_recycle));
            playModeText.setText(ResourceUtils.getString(R.string.live_single_loop));
        } else if (playMode == 2) {
            playModeIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.live_song_random_pick));
            playModeText.setText(ResourceUtils.getString(R.string.live_random));
        }
        // Runs on every show as well as on every mode change, so the manager gets the mode the
        // dialog displays.
        RoomSongManager.LiveSongListManager.setPlayMode(playMode);
    }

    public void setEffectClickListener(View.OnClickListener clickListener) {
        // Must be called after configureWindow has bound effectIcon.
        effectIcon.setOnClickListener(clickListener);
    }

    private void showSongList() {
        songsRecycler.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        //循环模式切换
        int id = v.getId();
        if (id == R.id.play_mode_container) {
            // Cycles 0 to 1 to 2 and back to 0. For example, from random (2) the increment gives
            // 3, which wraps to loop (0).
            playMode++;
            if (playMode == 3) {
                playMode = 0;
            }
            updatePlayMode();
        }
        //添加歌曲
        else if (id == R.id.iv_songs_add) {
            if (getActivity() != null) {
                SongSearchLauncher.launch(getActivity());
            }
            // The add button opens search and closes this dialog. The search button in the
            // empty-state view opens search and leaves the dialog open.
            this.dismiss();
        }
        //关闭界面
        else if (id == R.id.tv_close) {
            this.dismiss();
        }
        //去搜索页
        else if (id == R.id.tv_refresh) {
            if (getActivity() != null) {
                SongSearchLauncher.launch(getActivity());
            }
        }

    }

    @Override
    public void onItemClick(int position) {
        // The position is used directly as an index into the manager's current queue, so the
        // adapter's rows must follow that list's order.
        RoomSongManager.LiveSongListManager.playSong(RoomSongManager.LiveSongListManager.getSongList().get(position), true);
        // Pushes the queue back into the adapter after the play request.
        refreshCurrentSong();
    }

    @Override
    public void onSongStateChanged(SongList.Song song, boolean remove) {
        if (remove) {
            // Finds the song with indexOf in the manager's queue and removes it at that index. A
            // non-remove change queues the song for download instead.
            RoomSongManager.LiveSongListManager.removeSong(RoomSongManager.LiveSongListManager.getSongList().indexOf(song));
        } else {
            RoomSongManager.LiveSongListManager.enqueueDownload(song);
        }
        songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShown() {
        super.onShown();
        refreshData();
        notifyAdapter();
    }

    @Override
    public void onSongPosition(String key, final int position) {
        // Posts the work to the Android main thread, so the adapter is only touched there.
        AndroidSchedulers.mainThread().scheduleDirect(() -> onSongProgress(position));
    }

    private void onSongProgress(int position) {
        // Only positions of 100 or above reload the queue. Calls that arrive before
        // configureWindow created the adapter are ignored.
        if (position >= 100 && songsAdapter != null) {
            refreshCurrentSong();
        }
    }


    public void notifyAdapter() {
        songsAdapter.notifyDataSetChanged();
    }
}
