/*
 * Builds the up-next recording list and hands it to an UpNextCallback. load keeps its arguments so
 * reload can repeat the last call. With refresh set, it requests recordings related to the given
 * id and puts the current media first. Without refresh, it reuses the list it already holds or
 * builds one from the play queue. The result stays in relatedData, where findRecording and
 * removeRecording work on it; release disposes pending requests and cancels refreshTimer when one
 * is set.
 */
package com.lorrenia.quasato.playdetail.adapter;

import android.text.TextUtils;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.RecordingRelated;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayDataManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class UpNextPresenter {

    private QuasatoApiClient api;

    private UpNextCallback callback;
    private CompositeDisposable disposables;
    private Timer refreshTimer;

    private RecordingRelated relatedData;

    private int indexWhenTrue = -1;
    private int indexWhenFalse = 3;
    private boolean useFirstIndex = true;
    private String query;
    private int page;
    private boolean refresh;
    private boolean showTitle = false;
    private boolean keepPosition = true;

    public UpNextPresenter(UpNextCallback callback) {
        this.callback = callback;
        this.api = QuasaToApplication.getAppComponent().getApiClient();
        this.disposables = new CompositeDisposable();
    }

    public RecordingRelated getRelatedData() {
        return relatedData;
    }

    private int pickIndex(boolean useFirst) {
        return useFirst ? indexWhenTrue : indexWhenFalse;
    }

    /**
     * When a non-empty list is already held and refresh is false, the cached list is sent again.
     * Otherwise refresh true fetches from the server with query as the recording id, and refresh
     * false reads the play queue. For example, a first call with refresh false and nothing cached
     * reads the queue, and a second such call re-sends that same list.
     */
    public void load(String query, int page, int index, boolean refresh, boolean keepPosition, boolean showTitle) {
        this.refresh = refresh;
        this.keepPosition = keepPosition;
        this.query = query;
        this.page = page;
        this.showTitle = showTitle;
        if (!isEmpty() && !refresh) {
            dispatchResult();
        } else {
            if (refresh) {
                fetchRelated(query);
            } else {
                loadFromPlayQueue();
            }
        }

    }

    /*
     * fetch the related recordings of the given recording
     */
    private void fetchRelated(final String recordingId) {
        ApiSubscriber<RecordingRelated> subscriber = new ApiSubscriber<RecordingRelated>() {
            @Override
            public void onData(final RecordingRelated related) {
                // The response replaces any earlier list even when empty; an empty result returns
                // here, and onFinish then reports onEmpty.
                relatedData = related;
                if (isEmpty()) {
                    return;
                }
                boolean shouldDispatch = keepPosition;

                // The current recording is inserted only into a non-empty response and before
                // dispatch, so it always reaches the callback as the first row.
                appendPlayingRecording(related);
                dispatchResult();
                PlayDataManager.INSTANCE.setSessionFlag(false);
                PlayDataManager.INSTANCE.setActive(true);
            }

            @Override
            public void onFinish() {
                if (isEmpty()) {
                    callback.onEmpty();
                }
            }

            @Override
            public void showError(int code, String message) {
                // Both error paths report the id that was requested, not a server message.
                callback.onError(recordingId);
            }

            @Override
            public void onNetworkError() {
                callback.onError(recordingId);
            }
        };
        api.fetchRecordingsRelated(recordingId, subscriber);
        // Tracking the request lets release dispose it; CompositeDisposable.clear keeps the
        // container usable, so loads can continue after release.
        disposables.add(subscriber.getDisposable());
    }

    /*
     * insert the currently playing recording at the head of the related list
     */
    private void appendPlayingRecording(RecordingRelated related) {
        MediaItem mi = PlayDataManager.INSTANCE.getCurrentMedia();
        // Without a current media item holding recordings, the response is left unchanged.
        if (mi != null && mi.getRecordings() != null) {
            RecordingItem ri = new RecordingItem();
            Recordings rs = mi.getRecordings();
            ri.recording = rs.recording;

            if (TextUtils.isEmpty(ri.recording.recommend_reason)) {
                // The recording object is shared with the current media item, so filling an empty
                // recommend_reason with the play-count string also changes it there.
                ri.recording.recommend_reason = ResourceUtils.getString(R.string.user_profile_recording_play, new Object[]{Integer.valueOf(ri.recording.views)});
            }
            ri.song = rs.song;
            ri.user = rs.getUser();
            ri.user_invite = rs.user_invite;
            ri.star = rs.star;
            // Inserting at index 0 shifts the server entries down; for example, [A, B] becomes
            // [current, A, B].
            related.recording_list.add(0, ri);
        }
    }

    /*
     * load up next recordings from play queue
     */
    private void loadFromPlayQueue() {
        // Keeps the queue order and converts each entry with toRecordingItem.
        List<MediaItem> list = PlayDataManager.INSTANCE.getMediaList();
        ArrayList<RecordingItem> ris = new ArrayList<>(list.size());
        for (MediaItem mi : list) {
            ris.add(toRecordingItem(mi.getRecordings()));
        }
        RecordingRelated related = new RecordingRelated();
        related.recording_list = ris;
        relatedData = related;
        dispatchResult();
    }

    private void dispatchResult() {
        // This guard means onLoaded never receives an empty or null list.
        if (isEmpty()) {
            return;
        }
        callback.onLoaded(relatedData.recording_list);
    }

    public void release() {
        if (disposables != null) {
            disposables.clear();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    public RecordingItem findRecording(String recordingId) {
        if (isEmpty()) {
            return null;
        }
        // Returns the first entry whose recording id equals the argument, or null when none
        // matches or nothing is loaded.
        for (RecordingItem ri : relatedData.recording_list) {
            if (ri.recording.id.equals(recordingId)) {
                return ri;
            }
        }
        return null;
    }

    public void removeRecording(RecordingItem item) {
        if (isEmpty()) {
            return;
        }
        // Removes the first entry equal to item, and does not notify the callback.
        relatedData.recording_list.remove(item);
    }

    boolean isEmpty() {
        return relatedData == null || relatedData.recording_list == null ||
                relatedData.recording_list.isEmpty();
    }

    /**
     * Copies the field references from rs into a new item; a null rs throws NullPointerException.
     */
    public RecordingItem toRecordingItem(Recordings rs) {
        RecordingItem ri = new RecordingItem();
        ri.recording = rs.recording;
        ri.song = rs.song;
        ri.user = rs.getUser();
        ri.user_invite = rs.user_invite;
        ri.star = rs.star;
        return ri;
    }

    /*
     * an interface let user be notified when the recordings are fetched
     */
    public interface UpNextCallback {
        void onLoaded(List<RecordingItem> recordings);

        void onError(String recordingId);

        void onEmpty();
    }

    public void reload() {
        // Called before any load, query is null and refresh is false, so with nothing cached the
        // list is built from the play queue.
        load(query, page, pickIndex(useFirstIndex), refresh, keepPosition, showTitle);
    }

}
