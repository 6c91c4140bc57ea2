package com.lorrenia.ktvlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.bean.SongBean;

/**
 * The room's queue sheet (a bottom sheet): the song that the user queued, how far its files are
 * prepared, and the button that quits. While the song is prepared, quitting gives the song up;
 * once it is queued, quitting leaves the queue.
 */
public class QueueSheetAdapter {

    public interface Callback {
        /** Leaves the room's singer queue. */
        void cancelQueue();

        /** Gives up the song that is being prepared. */
        void cancelSinging();
    }

    private final View view;
    private final TextView statusView;
    private final ProgressBar progressBar;
    private final TextView quitButton;
    private final int queueSize;
    private Callback callback;
    private boolean queued;

    public QueueSheetAdapter(Activity activity, SongBean song, int queueSize, long uid, Callback callback) {
        this.queueSize = queueSize;
        this.callback = callback;
        view = LayoutInflater.from(activity).inflate(R.layout.party_queue_sheet, null);
        TextView songView = view.findViewById(R.id.queue_sheet_song);
        statusView = view.findViewById(R.id.queue_sheet_status);
        progressBar = view.findViewById(R.id.queue_sheet_progress);
        quitButton = view.findViewById(R.id.queue_sheet_quit);
        if (song != null) {
            songView.setText(song.artist == null ? song.title : song.title + " - " + song.artist);
        }
        quitButton.setOnClickListener(v -> {
            if (this.callback == null) return;
            if (queued) {
                this.callback.cancelQueue();
            } else {
                this.callback.cancelSinging();
            }
        });
    }

    public View getView() {
        return view;
    }

    /** The song's files are being prepared: the sheet shows their progress. */
    public void showQuitQueue() {
        queued = false;
        progressBar.setVisibility(View.VISIBLE);
        setProgress(progressBar.getProgress());
    }

    /** The song is in the queue: the sheet shows how many are queued. */
    public void showQueued() {
        queued = true;
        progressBar.setVisibility(View.GONE);
        statusView.setText(ResourceUtils.getString(R.string.party_queue_sheet_queued, queueSize));
    }

    public void setProgress(int percentage) {
        progressBar.setProgress(percentage);
        if (!queued) {
            statusView.setText(ResourceUtils.getString(R.string.party_queue_sheet_preparing, percentage));
        }
    }

    public void release() {
        callback = null;
    }
}
