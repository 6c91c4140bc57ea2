/*
 * Gets a song ready for recording: prepare() logs a song-selected event, then, if the media bean's
 * status is valid, requests the song's resources from the KTV API. The response goes to a
 * RecordResourceDownloader, and when the download succeeds a new worker thread checks the vocal,
 * instrumental and lyric files, running a ProcessTask on the instrumental and guide vocal. Results
 * reach RecordingCallback as progress percentages, as a ready GetUserSongResponse with the
 * processed paths filled in, or as an error code. The response and the process result are held in
 * fields shared between these stages, and deleteTempFilesAsync() later removes the files they
 * name.
 */
package com.lorrenia.ktvlib.controller;

import android.content.Context;
import android.text.TextUtils;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxUtils;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.recorder.RecordResourceDownloader;
import com.lorrenia.quasato.general.recorder.effect.DataFiles;
import com.lorrenia.quasato.general.recorder.effect.ProcessResponse;
import com.lorrenia.quasato.general.recorder.effect.ProcessTask;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.utils.FileDeleter;
import com.lorrenia.framework.preferences.AppPreferences;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecordingPreparer {

    private static final String TAG = RecordingPreparer.class.getSimpleName();
    private Context context;
    private SMMediaBean mediaBean;

    private RecordResourceDownloader recorder;
    private ProcessTask processor;
    private ProcessResponse processResponse;
    private GetUserSongResponse songResponse;
    private RecordingCallback callback;

    /**
     * Internal results of validateRecording, which checkDataValidityRunnable turns into error
     * codes; both lyric failures map to the same code.
     */
    private final int STATUS_OK = 0;
    private final int STATUS_ERROR = -1;
    private final int STATUS_INSTRUMENTAL_INVALID = -2; // 伴奏不可用
    private final int STATUS_LYRICS_MISSING = -3; // 歌词文件丢失
    private final int STATUS_LYRICS_SIZE_INVALID = -4; // 歌词读取失败

    /**
     * 转换录音内部code为错误码组件码
     */
    private Map<String, String> errorCodeMap = new HashMap<>();

    /**
     * Holds the song request's disposable so cancel() can dispose it.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private boolean cancelled = false;

    public void setCallback(RecordingCallback callback) {
        this.callback = callback;
    }

    public RecordingPreparer(Context context, SMMediaBean mediaBean) {
        this.context = context;
        this.mediaBean = mediaBean;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();

        // A download error message that matches one of these keys is replaced by its value;
        // onDownloadError turns any other message into the default code.
        errorCodeMap.put("101001001", "103001001");
        errorCodeMap.put("101001004", "103001004");
        errorCodeMap.put("101001008", "103001008");
    }

    public void prepare(LogSource logSource) {
        // Reset first, so a preparer can run again after cancel().
        cancelled = false;
        // Checked before anything is logged or requested.
        if (context == null || mediaBean == null) {
            throw new IllegalArgumentException("context or recordingBean is null.");
        }

        Logger2.error(TAG, "jump2RecordingAvt()---->>>>recordingBean = " + mediaBean.toString());
        Logger2.debug(TAG, "jump to recording activity:");
        Logger2.debug(TAG, "  id:" + mediaBean.getSongId());
        Logger2.debug(TAG, "  index:" + mediaBean.index);


        //埋点
        String sourcePage = "unknown";
        String sourceName = "unknown";
        if (logSource != null) {
            sourcePage = logSource.getPageName();
            sourceName = logSource.getSourceName();
            Logger2.debug(TAG, "  page name:" + sourcePage);
            Logger2.debug(TAG, "  source name:" + sourceName);
        }
        // The event carries the song id and index and is logged under the page and source names,
        // or under "unknown" when no LogSource is given.
        Map<String, Object> selected = new HashMap<>();
        selected.put("song_id", mediaBean.getSongId());
        selected.put("index", mediaBean.index);
        EventLogger.getInstance().logEvent(sourcePage, "song_selected", sourceName, selected);

        if (!cancelled) {
            // An invalid status reports its error synchronously, inside prepare(), so setCallback
            // must be called first.
            if(mediaBean.isStatusValid()){
                requestSongs(mediaBean);
            } else {
                callback.onError(new Exception(), "103001011", "");
            }
        }
    }

    /**
     * The song response and the ready path check this flag; download and validation error
     * callbacks are still delivered after cancel.
     */
    public void cancel() {
        cancelled = true;
        disposables.clear();
        if (recorder != null) {
            recorder.cancel();
        }
    }

    private void initRecorder() {
        recorder = new RecordResourceDownloader(App.INSTANCE, new RecordResourceDownloader.DownloadListener() {
            @Override
            public void onDownloadStart() {
                Logger2.debug(TAG, "onDownloadStart");
            }

            @Override
            public void onDownloadProgress(long curForDownload, long totalForDownload) {
                // Computed in float: 512 of 2048 bytes gives 25. By Java's float-to-int cast, a
                // total of 0 gives Integer.MAX_VALUE when some bytes are counted and 0 when none
                // are.
                int percent = (int) (curForDownload * 100f / totalForDownload);
                Logger2.debug(TAG, "percent = " + percent);
                if (callback != null) {
                    callback.onProgress(percent);
                }
            }

            @Override
            public void onDownloadCancel() {
            }

            @Override
            public void onDownloadPause() {
            }

            @Override
            public void onDownloadSuccess() {
                Logger2.debug(TAG, "onDownloadSuccess");
                // Validation runs on this new thread, so onSongReady and validation errors reach
                // the callback on it.
                Thread checkDataValidityThread = new Thread(checkDataValidityRunnable);
                checkDataValidityThread.start();
            }

            @Override
            public void onDownloadError(String msg) {
                Logger2.debug(TAG, "onDownloadError");
                if (callback != null) {
                    // 映射错误码
                    String mappedErrorCode = errorCodeMap.get(msg);
                    if (TextUtils.isEmpty(mappedErrorCode)) {
                        mappedErrorCode = "103001999"; // 默认错误
                    }
                    callback.onError(new Exception(), mappedErrorCode, "");
                }
            }
        });
    }

    private void requestSongs(SMMediaBean media) {
        RecordingManager.getInstance().prepare();
        Observable<GetUserSongResponse> body = KtvHttpClient.instance.getApi().getSongs(
                media.getSongId(), 2, media.getMedia_type(), "", 1);
        final ApiSubscriber<GetUserSongResponse> subscriber = new ApiSubscriber<GetUserSongResponse>() {
            @Override
            public void onData(GetUserSongResponse response) {
                // A response that arrives after cancel() is dropped before any download starts.
                if (cancelled) {
                    return;
                }
                songResponse = response;
                // The song id is copied onto the response from the request, and a new downloader
                // is built for each response.
                songResponse.setSongId(media.getSongId());
                initRecorder();
                recorder.download(songResponse);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void showError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(new Exception(), "103001010", errorMsg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onError(new Exception(), "103001010", "");
                }
            }
        };
        body.compose(RxUtils.applySchedulers()).subscribe(subscriber);
        // Registered so cancel() disposes the pending request.
        disposables.add(subscriber.getDisposable());
    }

    // 校验录音数据是否合法
    private int validateRecording() {
        // check vocal
        if (mediaBean.recording != null) {
            // When a recording has no usable vocal path, its vocal file is deleted and the path
            // reset, and validation continues with the instrumental alone.
            boolean vocal = !TextUtils.isEmpty(songResponse.getVocalPath(context));
            if (!vocal) {
                songResponse.deleteVocalFile(context);
                songResponse.resetVocalPath();
            }
        }

        // check instrumental
        boolean encryptFile = songResponse.getInstrumental_FileName().endsWith(".data");
        // A ".data" suffix marks the instrumental as encrypted; in processInstrumental this flag
        // only affects cleanup after a failure.
        boolean instrumentalValid = processInstrumental(songResponse.getInstrumental_FileName(), encryptFile);
        if (!instrumentalValid) {
            return STATUS_INSTRUMENTAL_INVALID;
        }

        // check lyric
        String lyricFileName = songResponse.getLyrics_FileName();
        // A failed instrumental has already returned above, so at most one status is reported and
        // lyrics are checked only when the instrumental is usable.
        if (TextUtils.isEmpty(lyricFileName)) {
            Logger2.debug(TAG, "checkDataValidity lyrics invalid");
            songResponse.deleteLyricFile(context);
            return STATUS_LYRICS_MISSING;
        } else {
            String lyricsPath = songResponse.getLyricPath(context);
            if (TextUtils.isEmpty(lyricsPath)) {
                Logger2.debug(TAG, "checkDataValidity lyrics-size invalid");
                songResponse.deleteLyricFile(context);
                return STATUS_LYRICS_SIZE_INVALID;
            }
        }

        return STATUS_OK;
    }

    private Runnable checkDataValidityRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread started by onDownloadSuccess.
            int status = validateRecording();
            if (status == STATUS_OK) {
                Logger2.info(TAG, TAG + " checkDataValidityRunnable setAudioBitRate:" + songResponse.getRecommend_bit_rate());
                AppPreferences.INSTANCE.setRecommendAudioBitRate(songResponse.getRecommend_bit_rate());

                // processResponse is non-null here because STATUS_OK is reached only after
                // processInstrumental has set it and returned true.
                songResponse.setDecodedInstrumentalPath(processResponse.getDecodedInstrumentalPath());
                songResponse.setResampledInstrumentalPath(processResponse.getResampledInstrumentalPath());
                songResponse.setDecodedVocalPath(processResponse.getDecodedGuidePath());
                songResponse.setResampledVocalPath(processResponse.getResampledGuidePath());
                if (callback != null) {
                    if (!cancelled) {
                        callback.onSongReady(songResponse);
                    }
                }
            } else if (STATUS_INSTRUMENTAL_INVALID == status) {
                if (callback != null) {
                    callback.onError(new Exception(), "103001003", "");
                }
            } else if (STATUS_LYRICS_MISSING == status ||
                    STATUS_LYRICS_SIZE_INVALID == status) {
                if (callback != null) {
                    callback.onError(new Exception(), "103001007", "");
                }
            } else {
                if (callback != null) {
                    callback.onError(new Exception(), "103001999", "");
                }
            }
        }
    };

    public void deleteTempFilesAsync() {
        if (songResponse != null) {
            try {
                // Deletion runs on the RxJava io scheduler; nothing happens if no song response
                // was ever received.
                io.reactivex.schedulers.Schedulers.io().scheduleDirect(this::deleteTempFiles);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteTempFiles() {
        String filename = songResponse.getInstrumental_FileName();
        String filename1;
        // A ".data" name maps to the original file's name: "song.mp3.data" becomes "song.mp3".
        // String.replace removes every occurrence of the text, not just the suffix.
        if (DataFiles.isDataFile(filename)) {
            filename1 = filename.replace(".data", "");
        } else {
            filename1 = filename;
        }
        // 删除原始文件
        String temp_folder = FileDeleter.getTargetDir(context);
        File audioFile = new File(temp_folder, filename1);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        // 删除decode后的文件
        if (!TextUtils.isEmpty(songResponse.getDecodedInstrumentalPath())) {
            // Each processed path is deleted only when it is set, so guide paths cleared after a
            // failed guide are skipped.
            FileDeleter.deleteDir(new File(songResponse.getDecodedInstrumentalPath()));
        }
        // 删除resample后的文件
        if (!TextUtils.isEmpty(songResponse.getResampledInstrumentalPath())) {
            FileDeleter.deleteDir(new File(songResponse.getResampledInstrumentalPath()));
        }
        // 删除decode后的文件
        if (!TextUtils.isEmpty(songResponse.getDecodedVocalPath())) {
            FileDeleter.deleteDir(new File(songResponse.getDecodedVocalPath()));
        }
        // 删除resample后的文件
        if (!TextUtils.isEmpty(songResponse.getResampledVocalPath())) {
            FileDeleter.deleteDir(new File(songResponse.getResampledVocalPath()));
        }
    }

    private boolean processInstrumental(String instrumental, boolean encryptFile) {
        AudioInfoProvider instance = AudioInfoProvider.getInstance();
        Logger2.debug(TAG, "Dana___smSystemAudioInfo = " + instance.toString());

        String dst_folder = FileDeleter.getTargetDir(context) + File.separator;
        String guide_vocal_filename = songResponse.getGuide_vocal_FileName();
        // Output goes to the FileDeleter target directory, at the sample rate that
        // AudioInfoProvider reports.
        processor = new ProcessTask(dst_folder, instrumental,
                guide_vocal_filename, false, instance.getSampleRate(), false);

        long ts = System.currentTimeMillis();

        // process() returns its result directly, and validateRecording is only called from the
        // worker thread, so this work never runs in a download callback.
        processResponse = processor.process();
        long te = System.currentTimeMillis();
        Logger2.debug(TAG, "Dana___processWrapper.syncProcess() cost time = " + (te - ts));
        Logger2.debug(TAG, "Dana___smProcessResponse = " + processResponse.toString());

        if (!processResponse.isInstrumentalSuccess()) {
            songResponse.deleteInstrumentalFile(context);
            if (encryptFile) {
                String decryptedInstrumentalPath = processResponse.getDecryptedInstrumentalPath();
                if (!TextUtils.isEmpty(decryptedInstrumentalPath)) {
                    // deleteDecryptFile is given the name relative to dst_folder, so the folder
                    // prefix is stripped: dst_folder + "a.mp3" becomes "a.mp3".
                    String replace = decryptedInstrumentalPath.replace(dst_folder, "");
                    songResponse.deleteDecryptFile(context, replace);
                }
            }
            return false;
        } else {
            if (!processResponse.isGuideSuccess()) {
                // 伴唱数据有误，那么不使用伴唱数据
                processResponse.setDecodedGuidePath("");
                // With the guide paths emptied, the ready response carries empty guide paths and
                // deleteTempFiles skips them.
                processResponse.setResampledGuidePath("");
                songResponse.resetVocalPath();
            }
            return true;
        }
    }

    /**
     * onProgress and download errors come from the downloader's listener, onSongReady and
     * validation errors come from the worker thread, and request errors come from the API
     * subscriber.
     */
    public interface RecordingCallback {
        void onProgress(int percent);

        void onSongReady(GetUserSongResponse getUserSongResponse);

        void onError(Exception e, String errorCode, String errorMsg);
    }


}
