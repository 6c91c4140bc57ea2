/*
 * Lets an album-photo picker set a recording's cover. It picks a crop aspect code from the
 * recording's dimensions, sends the chosen photo's id to the cover-change API, and records the
 * outcome for one analytics event. The subscriber built in changeCover writes "success" or
 * "failed" into coverResult and shows a toast. Its onFinish then runs the caller's callback and
 * resets the logging flag and the channel. logCurrentResult reads coverResult and channel, so
 * logging after onFinish reports channel -1, and in debug mode logging twice between resets
 * throws.
 */
package com.lorrenia.quasato.album;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.event.RecordingCoverChangeEvent;
import com.lorrenia.quasato.general.bean.RecordingBean;
import com.lorrenia.quasato.general.bean.UserAlbum;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class AlbumCoverOption implements AlbumAddActivity.AlbumOption {

    public RecordingBean recording;

    /**
     * -1 means no channel has been set, and resetState puts it back to -1.
     */
    private int channel = -1;
    /**
     * Stays "none" until a request or a dismissal records an outcome; resetState does not clear
     * it.
     */
    private String coverResult = "none";
    /**
     * Set on the first log and cleared only by resetState, so a second log before the reset is
     * caught in debug mode.
     */
    private boolean actionLogged = false;
    private LogRecordBean logRecord;


    public AlbumCoverOption(RecordingBean recording, LogRecordBean logRecord) {
        this.recording = recording;
        this.logRecord = logRecord;
    }

    @Override
    public int getAspectType() {
        // A null recording, an audio recording, a zero size, a square size and any shape not
        // matched below all fall back to code 1.
        if (recording == null) return 1;
        if (recording.isAudioRecordMediaType()) {
            // 声音
            return 1;
        }

        if (recording.recordingWidth == 0 || recording.recordingHeight == 0) {
            // 尺寸不对，使用默认值
            return 1;
        }

        if (recording.recordingWidth == recording.recordingHeight) {
            // 正方形图片
            return 1;
        }

        // Integer division makes these ratio checks approximate: 1080x1920 gives 120 == 120 and
        // returns 0, and 1085x1925 matches as well; the checks run in order and the first match
        // wins.
        if (recording.recordingWidth / 9 == recording.recordingHeight / 16) {
            // 9:16的图片
            return 0;
        }
        // For example, 1080x2160 fails the previous test (120 vs 135) and gives 120 == 120 here,
        // returning 2.
        if (recording.recordingWidth / 9 == recording.recordingHeight / 18) {
            // 9:18的图片
            return 2;
        }

        // For example, 1800x1600 gives 100 == 100 and returns 3.
        if (recording.recordingWidth / 18 == recording.recordingHeight / 16) {
            // 18:16的图片
            return 3;
        }

        return 1;
    }

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public boolean isPhotoEnabled(UserAlbum.UserAlbumPhoto photo) {
        // Returns false for every photo, whatever the photo is.
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Disposable changeCover(UserAlbum.UserAlbumPhoto photo, Runnable callback) {
        // Without a recording no request is sent and null is returned, so callers must accept a
        // null Disposable.
        if (recording != null) {
            ApiSubscriber<Response<Void>> subscriber = new ApiSubscriber<Response<Void>>() {
                @Override
                public void onData(Response<Void> voidL) {
                    // Forwards straight to onSuccess, which does all the response handling.
                    onSuccess(voidL);
                }

                public void onSuccess(Response<Void> uploadImageInfo) {
                    // A null response or a non-2xx status counts as a failure, and the local cover
                    // is changed only on success.
                    if (uploadImageInfo == null || !uploadImageInfo.isSuccessful()) {
                        markFailed();
                        return;
                    }

                    recording.cover_image = photo.cloudUrl;
                    // Other screens learn of the change through RxBus, which carries the recording
                    // id and the new cover URL.
                    RxBus.getInstance().post(new RecordingCoverChangeEvent(recording.id, recording.cover_image));
                    com.lorrenia.quasato.common.CommonUtils.showToast(R.string.cover_change_success);
                    coverResult = "success";
                }

                @Override
                public void onFinish() {
                    // The callback runs before resetState, so it still sees the current channel
                    // and logging flag.
                    if (callback != null) {
                        callback.run();
                    }
                    resetState();
                }

                @Override
                public void showError(int code, String msg) {
                    markFailed();
                }

                @Override
                public void onNetworkError() {
                    markFailed();
                }
            };

            // The numeric photo id is turned into a string by concatenation before it is sent.
            QuasaToApplication.getAppComponent().getApiClient().changeCover(recording.id, photo.photoId + "", subscriber);
            return subscriber.getDisposable();
        }
        return null;
    }

    private void resetState() {
        this.actionLogged = false;
        this.channel = -1;
    }

    private void markFailed() {
        com.lorrenia.quasato.common.CommonUtils.showToast(R.string.cover_change_fail);
        coverResult = "failed";
    }

    @Override
    public boolean handleDismissed(int resultCode) {
        // A dismissed picker is always recorded as failed and shows the failure toast, whatever
        // resultCode is; true is returned in every case.
        markFailed();
        return true;
    }

    @Override
    public void logCurrentResult() {
        logAction(coverResult);
    }

    @Override
    public String getTitle() {
        return ResourceUtils.getString(R.string.change_my_cover);
    }

    private void logAction(String result) {
        // A repeat log throws only in debug mode; otherwise the event is sent again.
        if (actionLogged && CommonUtils.isDebugMode()) {
            throw new IllegalStateException("Action logged but want to log again!!");
        }
        actionLogged = true;
        // Without a recording or a log record, the flag is still set but no event is sent.
        if (recording != null && logRecord != null) {
            Map<String, Object> m = new HashMap<>();
            m.put("recording_id", recording.id);
            m.put("song_id", recording.song_id);
            m.put("channel", channel);
            m.put("result", result);
            EventLogger.getInstance().log(logRecord.getPage(), "change_cover",
                    logRecord.getSource(), m);
        }
    }
}
