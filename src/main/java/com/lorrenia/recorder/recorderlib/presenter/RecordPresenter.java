/*
 * Prepares one song for recording and reports each step to RecordContract.View. start checks the
 * audio, camera and storage permissions through PermissionRequester. Once all are held and the
 * media is valid, fetchSongData loads the song metadata and hands it to ResourceDownloader; for a
 * chorus with a recording, it also fetches the chorus video's size from a header request. After a
 * successful download, validityChecker checks the files on a new thread and posts the outcome to
 * uiHandler, which forwards it to the view unless release has run. songResponse and shouldCache
 * are written by the fetch path and read by the checker, and gainVoiceAudio separately writes a
 * gain-adjusted copy of a voice recording.
 */
package com.lorrenia.recorder.recorderlib.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quasato.app.model.AudioInfoParams;
import com.quasato.app.model.GetUserSongResponse;
import com.quasato.app.model.Guide;
import com.lorrenia.framework.network.utils.NetworkUtils;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.route.SongNavigator;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.recorder.recorderlib.contract.RecordContract;
import com.lorrenia.recorder.recorderlib.bean.UserSongAndChorusFileSize;
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient;
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel;
import com.lorrenia.quasato.audio.SMAudioGainProcessor;
import com.lorrenia.quasato.audio.parms.ICorrectionCallback;
import com.lorrenia.quasato.general.bean.LatencyResponse;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.provider.LatencyProvider;
import com.lorrenia.quasato.general.recorder.ResourceDownloader;
import com.lorrenia.quasato.general.recorder.report.RecordingLogger;
import com.lorrenia.quasato.general.recorder.effect.PermissionRequester;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.utils.AudioUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.q;
import io.reactivex.r;
import io.reactivex.s;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.t;

import java.io.File;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class RecordPresenter implements RecordContract.Presenter {
    /**
     * checkDataValidity returns one of these codes; validityChecker turns the two lyrics codes
     * into message 3 and every other failure into message 2.
     */
    private final int resultOk = 0;
    private final int resultChorusInvalid = -1;
    private final int resultAudioInvalid = -2;
    private final int resultLyricsInvalid = -3;
    private final int resultLyricsSizeInvalid = -4;

    private Context context;
    private Activity activity;
    private SMMediaBean media;
    private boolean isChorus;
    private RecordContract.View view;
    private PermissionRequester permissionRequester;
    private ResourceDownloader resourceDownloader;
    private MicrophoneItemModel microphone;
    private GetUserSongResponse songResponse;
    private boolean isStarted = false;
    /**
     * volatile so a release from any thread is seen by the check in uiHandler.
     */
    private volatile boolean released = false;

    private io.reactivex.b.a_2 disposables;

    /**
     * True only after a network fetch of a non-chorus song; validityChecker saves the response to
     * the song cache only while it is true.
     */
    private boolean shouldCache = false;

    public RecordPresenter(Activity activity, RecordContract.View view, SMMediaBean media, boolean isChorus) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.view = view;
        this.media = media;
        this.isChorus = isChorus;

        this.disposables = new io.reactivex.b.a_2();

        initDownloader();
        initPermissions();
    }

    public MicrophoneItemModel getMicrophone() {
        return microphone;
    }

    /**
     * The stored microphone settings change only when the model differs from the saved one. Null
     * volumes leave their stored values alone, and a null isSTMicrophone is stored as false; a
     * null microphone only clears the field.
     */
    public void setMicrophone(MicrophoneItemModel microphone) {
        this.microphone = microphone;
        if (microphone != null && microphone.model != null && !microphone.model.equals(RecordDataUtils.getInstance().getMicrophoneModel())) {
            RecordDataUtils.getInstance().setMicrophoneModel(microphone.model);
            if (microphone.musicVolume != null) {
                RecordDataUtils.getInstance().setEarphoneVolume(1, microphone.musicVolume);
            }
            if (microphone.voiceVolume != null) {
                RecordDataUtils.getInstance().setEarphoneVolume(2, microphone.voiceVolume);
            }
            RecordDataUtils.getInstance().setSTMicrophone(microphone.isSTMicrophone == null ? false : microphone.isSTMicrophone);
        }
    }

    private void initPermissions() {
        // Requests RECORD_AUDIO, CAMERA and WRITE_EXTERNAL_STORAGE together, and the callbacks
        // repeat start's checks once a result comes in.
        permissionRequester = PermissionRequester.create(activity, new PermissionRequester.Callback() {
            @Override
            public void onGranted(Set<String> allowedPermissions) {
                // A partial grant leads on only when all three permissions are held. If some are
                // missing and the requester says no rationale should be shown, the view hears a
                // denial; otherwise nothing is reported yet.
                if (permissionRequester.hasAllPermissions()) {
                    view.onPermissionsGranted();
                    if (media.isStatusValid()) {
                        fetchSongData();
                    } else {
                        view.showSongInvalid(media.getSong());
                    }
                } else if (!permissionRequester.shouldShowRationale()) {
                    view.onPermissionsDenied();
                }
            }

            @Override
            public void onDenied() {
                view.onPermissionsDenied();
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void initDownloader() {
        resourceDownloader = new ResourceDownloader(activity, new ResourceDownloader.Listener() {

            @Override
            public void onDownloadStart() {
                Log.d("SMRecordPresenter", "onDownloadStart");
                view.onDownloadStart();
            }

            @Override
            public void onDownloadProgress(long curProgress, long totalProgress) {
                // Percent of the total, truncated: 25 of 200 bytes gives 12.5, which is reported
                // as 12.
                int progress = (int) (curProgress * 100.0f / totalProgress);
                view.onDownloadProgress(progress);
                Log.d("SMRecordPresenter", "onDownloadProgress: " + progress);
            }

            @Override
            public void onDownloadSuccess() {
                // The file checks run on a new thread each time, and their results come back
                // through uiHandler instead of calling the view directly.
                new Thread(validityChecker).start();
            }

            @Override
            public void onDownloadError(String resourceCode) {
                Log.d("SMRecordPresenter", "onDownloadError resourceCode:" + resourceCode);
                view.onDownloadError(resourceCode);
            }

            @Override
            public void onDownloadPause() {
            }

            @Override
            public void onDownloadCancel() {
            }
        });
    }


    @Override
    public void start() {
        // Without all permissions only the view is told. The fetch then starts from onGranted,
        // which also checks media.isStatusValid().
        if (!permissionRequester.hasAllPermissions()) {
            // 权限不足
            this.view.onPermissionsMissing();
        } else {
            this.view.onPermissionsGranted();
            if (media.isStatusValid()) {
                fetchSongData();
            } else {
                view.showSongInvalid(media.getSong());
            }
        }
    }

    @Override
    public void stop() {
        // Only disposables is touched here; the download and uiHandler keep running until release.
        disposables.a();
    }

    public void release() {
        // Messages already queued for the view are dropped, and any posted later are ignored.
        released = true;
        resourceDownloader.cancel();
        uiHandler.removeCallbacksAndMessages(null);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Created with no Looper, so it runs on the thread that constructed the presenter. Code 1
     * carries the GetUserSongResponse in obj, code 2 reports invalid data and code 3 reports
     * invalid lyrics.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (released) {
                return;
            }
            if (msg.what == 1) {
                Log.d("SMRecordPresenter", "onDownloadSuccess");
                view.onDownloadSuccess((GetUserSongResponse) msg.obj);
            } else if (msg.what == 2) {
                Log.d("SMRecordPresenter", "showDataInvalid");
                view.showDataInvalid();
            } else if (msg.what == 3) {
                view.showLyricsInvalid();
            }
        }
    };

    /**
     * Reads songResponse, which the fetch callbacks set before the download started, so it assumes
     * that fetch completed.
     */
    private Runnable validityChecker = new Runnable() {
        @Override
        public void run() {
            int dataValidation = checkDataValidity();
            if (dataValidation == resultOk) {
                Logger2.i("SMRecordPresenter", "SMRecordPresenter checkDataValidityRunnable setAudioBitRate:" + songResponse.getRecommend_bit_rate());
                AudioUtils.setAudioBitRate(songResponse.getRecommend_bit_rate());
                // Chorus songs and songs loaded from the cache are never saved again.
                if (!isChorus && shouldCache) {
                    SongNavigator.saveSong(media.getSongId(), songResponse);
                }
                Message msg = uiHandler.obtainMessage(1, songResponse);
                uiHandler.sendMessage(msg);
            } else if (dataValidation == resultLyricsInvalid || dataValidation == resultLyricsSizeInvalid) {
                uiHandler.sendEmptyMessage(3);
            } else if (dataValidation == resultChorusInvalid || dataValidation == resultAudioInvalid) {
                // Chorus and audio failures are reported with the song id before the view is told;
                // other unknown codes show the same message without a report.
                RecordingLogger.reportError(media.getSongId(), "101001003");
                uiHandler.sendEmptyMessage(2);
            } else {
                uiHandler.sendEmptyMessage(2);
            }
        }
    };

    private void fetchSongData() {
        // The chorus path needs both a chorus flag and a recording. A chorus without a recording
        // and a non-chorus song with one both take the regular path below.
        if (media.recording != null && isChorus) {
            // Passes the starting recording id; the regular path passes an empty string in the
            // same position.
            q<GetUserSongResponse> songRequest = RecorderHttpClient.Companion.getApi().getSongs(media.getSongId(), 1, media.getMedia_type(), media.getStartRecordingsId(), 1).a(RxCache.passThroughTransformer());

            // Header request for the chorus video; its content-length becomes the chorus file
            // size.
            q<Response<Void>> headRequest = RecorderHttpClient.Companion.getApi().getHeadInfo(media.recording.mp4_media_url);
            Logger2.d("SMRecordPresenter", media.recording.mp4_media_url);

            // Pairs the song response with the header response so that one subscriber handles
            // both.
            q<UserSongAndChorusFileSize> combinedChorusRequests = q.a(songRequest, headRequest, new BiFunction<GetUserSongResponse, Response<Void>, UserSongAndChorusFileSize>() {
                @Override
                public UserSongAndChorusFileSize apply(GetUserSongResponse getUserSongResponse, Response<Void> response) throws Exception {
                    UserSongAndChorusFileSize songChorusTO = new UserSongAndChorusFileSize(getUserSongResponse, response);
                    return songChorusTO;
                }

            });
            ApiSubscriber<UserSongAndChorusFileSize> subscriber = new ApiSubscriber<UserSongAndChorusFileSize>() {
                @Override
                public void onData(UserSongAndChorusFileSize songFileSizeTO) {
                    handleResult(songFileSizeTO);
                }

                public void handleResult(UserSongAndChorusFileSize songFileSizeTO) {
                    if (songFileSizeTO.response.d()) {

                        songResponse = songFileSizeTO.getUserSongResponse;
                        songResponse.setSongId(media.getSongId());
                        // The size is stored on the recording before the check, so a failed parse
                        // leaves it at 0.
                        media.recording.mChorusFileSize = getChorusFileSize(songFileSizeTO.response);

                        // A size of 0 or below, including a header that fails to parse, stops the
                        // flow with error code -1 instead of downloading.
                        if (media.recording.mChorusFileSize > 0) {
                            //视频大小正常，继续后面的流程
                            resourceDownloader.downloadChorusResources(songFileSizeTO.getUserSongResponse, media.recording, true);

                        } else {
                            view.showRequestError(-1, "chorus file size get error!!!");
                        }
                    } else {
                        view.showRequestError(songFileSizeTO.response.a(), songFileSizeTO.response.b());
                    }
                }

                // A non-numeric content-length yields 0 instead of an exception.
                private long getChorusFileSize(Response<Void> response) {
                    try {
                        return Long.parseLong(response.c().a("content-length"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

                @Override
                public void showError(int errorCode, String message) {
                    view.showRequestError(errorCode, message);
                }

                @Override
                public void onNetworkError() {
                    view.showNetworkError();
                }

                @Override
                public void onFinish() {
                }
            };

            // The latency response passed to afterLatencyHead is ignored; the lambda just returns
            // the combined request.
            q<UserSongAndChorusFileSize> observable = LatencyProvider.getInstance().getLatency().b((Function<LatencyResponse, t<UserSongAndChorusFileSize>>) response -> afterLatencyHead(combinedChorusRequests, response)).b(Schedulers.b()).a(AndroidSchedulers.mainThread());
            observable.subscribe(subscriber);

            this.disposables.a(subscriber.getDisposable());

        } else {
            // The regular path: metadata only, then downloadResources without the chorus files.
            ApiSubscriber<GetUserSongResponse> subscriber = new ApiSubscriber<GetUserSongResponse>() {
                @Override
                public void onData(GetUserSongResponse result) {
                    handleSong(result);
                }

                public void handleSong(GetUserSongResponse result) {
                    songResponse = result;
                    songResponse.setSongId(media.getSongId());
                    resourceDownloader.downloadResources(result);
                }

                @Override
                public void showError(int errorCode, String message) {
                    view.showRequestError(errorCode, message);
                }

                @Override
                public void onNetworkError() {
                    view.showNetworkError();
                }

                @Override
                public void onFinish() {
                }
            };

            q<GetUserSongResponse> observable;
            // With a network connection the song comes from the API, and markSongFromNetwork marks
            // it for caching; without one, the cached copy is used.
            if (NetworkUtils.isNetworkAvailable()) {
                q<GetUserSongResponse> basicResult = RecorderHttpClient.Companion.getApi().getSongs(media.getSongId(), 1, media.getMedia_type(), "", 1).a(RxCache.passThroughTransformer()).b((Consumer<GetUserSongResponse>) getUserSongResponse -> markSongFromNetwork(getUserSongResponse));

                observable = LatencyProvider.getInstance().getLatency().b((Function<LatencyResponse, t<GetUserSongResponse>>) response -> afterLatencyRemote(basicResult, response)).b(Schedulers.b()).a(AndroidSchedulers.mainThread());
            } else {
                // Built from loadSongFromCache, which reads the song cache by song id.
                q<GetUserSongResponse> cacheResult = q.a((s<GetUserSongResponse>) emitter -> loadSongFromCache(emitter));

                observable = LatencyProvider.getInstance().getLatency().
                        b((Function<LatencyResponse, t<GetUserSongResponse>>) response -> afterLatency(cacheResult, response)).
                        b(Schedulers.b()).
                        a(AndroidSchedulers.mainThread());
            }
            observable.subscribe(subscriber);
            this.disposables.a(subscriber.getDisposable());
        }
    }

    /**
     * The response is unused; only the flag matters, so validityChecker can tell a network result
     * from a cached one.
     */
    private void markSongFromNetwork(GetUserSongResponse getUserSongResponse) throws Exception {
        shouldCache = true;
    }

    /**
     * Clears shouldCache so a cached response is not saved again. When nothing is cached, a
     * NullPointerException carrying the message "not find in cache" is handed to the emitter.
     */
    private void loadSongFromCache(r<GetUserSongResponse> emitter) throws Exception {
        Object cached = SongNavigator.getSong(media.getSongId());
        shouldCache = false;

        if (cached != null) {
            emitter.a((GetUserSongResponse) cached);
            emitter.a();
        } else {
            emitter.a(new NullPointerException("not find in cache"));
        }
    }

    /**
     * 检查数据有效性
     */
    private int checkDataValidity() {
        // The checks run in order: the guide vocal, then the chorus, then the lyrics. A chorus
        // failure returns before the lyrics are checked, and without a recording only the lyrics
        // are checked.
        if (media.recording != null && !isChorus) {
            AudioInfoParams audioInfoParams = AudioInfoParams.getInstance(context, songResponse.getGuide_vocal_FileName());
            // An invalid guide vocal does not fail the check; its file is deleted and the guide
            // URL is emptied, and the checks continue.
            if (!audioInfoParams.isValid()) {
                songResponse.deleteVocalFile(context);
                Guide guide = songResponse.getGuide_vocal();
                if (guide != null) {
                    guide.setUrl("");
                }
            }
        }
        if (media.recording != null && isChorus) {
            String name = media.recording.getChorusFileName();
            Logger2.d("SMRecordPresenter", "Robin___chorusName = " + name);
            AudioInfoParams audioInfoParams = AudioInfoParams.getInstance(context, name);
            // An invalid chorus file is deleted before returning, so a later download has to fetch
            // it again.
            if (!audioInfoParams.isValid()) {
                Logger2.d("SMRecordPresenter", "checkDataValidity chorus invalid");
                media.recording.deleteChorusFile(context);
                return resultChorusInvalid;
            }
        }
        // No lyrics file name gives code -3; a name whose path comes back empty gives code -4; in
        // both cases the lyric file is deleted.
        if (TextUtils.isEmpty(songResponse.getLyrics_FileName())) {
            // 歌词文件无效
            Log.d("SMRecordPresenter", "checkDataValidity lyrics invalid");
            songResponse.deleteLyricFile(context);
            return resultLyricsInvalid;
        }
        if (TextUtils.isEmpty(songResponse.getLyricPath(context))) {
            // 歌词文件尺寸无效
            Log.d("SMRecordPresenter", "checkDataValidity lyrics-size invalid");
            songResponse.deleteLyricFile(context);
            return resultLyricsSizeInvalid;
        }
        return resultOk;
    }

    /**
     * 延迟数据返回后执行缓存任务
     */
    private static t<GetUserSongResponse> afterLatency(q<GetUserSongResponse> task, LatencyResponse response) throws Exception {
        // Returns the task unchanged and ignores the latency response; afterLatencyRemote does the
        // same.
        return task;
    }

    /**
     * 延迟数据返回后执行远程任务
     */
    private static t<GetUserSongResponse> afterLatencyRemote(q<GetUserSongResponse> task, LatencyResponse response) throws Exception {
        return task;
    }

    private static t<UserSongAndChorusFileSize> afterLatencyHead(q<UserSongAndChorusFileSize> task, LatencyResponse response) throws Exception {
        return task;
    }

    public void onResume() {
        this.permissionRequester.onResume();
    }

    /**
     * whether need request any permission
     */
    public boolean isPermissionMissing() {
        // Reports true when no requester exists; the constructor always creates one.
        if (this.permissionRequester != null) {
            return !this.permissionRequester.hasAllPermissions();
        }
        return true;
    }


    /**
     * Produces the gain-adjusted file on another thread and calls onVoiceGainFinished with its
     * path. On a timeout, a missing file or a null view, no view callback is made.
     */
    public void gainVoiceAudio(final String cacheDir, final String record, final float gain) {
        disposables.a(q.b(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return gainAudio();
            }

            public String gainAudio() throws Exception {
                // The output name is fixed, so each call overwrites the previous result in
                // cacheDir.
                String dstFilePath = new File(cacheDir, "audio_voice_gain_as.wav").getAbsolutePath();
                SMAudioGainProcessor processor = new SMAudioGainProcessor();
                final CountDownLatch latch = new CountDownLatch(1);
                processor.init(record, dstFilePath, toGainLevel(gain));
                processor.setCallback(new ICorrectionCallback() {
                    @Override
                    public void onProgress(int progress) {
                        Logger.d("gainAudioFileProgress:" + progress);
                    }

                    @Override
                    public void onFinish(int result) {
                        latch.countDown();
                    }
                });


                // await returns true when onFinish counted the latch down within 6 seconds;
                // negating it makes isOutTime true only on a timeout. The result code passed to
                // onFinish is ignored.
                boolean isOutTime = false;
                try {
                    processor.start();
                    isOutTime = latch.await(6L, TimeUnit.SECONDS);
                    isOutTime = !isOutTime;
                } catch (InterruptedException e) {
                    Logger.e("gainAudioFileAndSave timeout!!!", e);
                } finally {
                    // Skipped if init throws; an error from init or start goes to handleGainError.
                    processor.release();
                }

                // An empty path signals a timeout; handleGainResult ignores it, so the view gets
                // no callback.
                if (isOutTime) {
                    dstFilePath = "";
                }
                return dstFilePath;
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Consumer<String>() {
            @Override
            public void accept(String resultPath) throws Exception {
                handleGainResult((String) resultPath);
            }

            public void handleGainResult(String resultPath) throws Exception {
                // The path must be non-empty, the file must exist and the view must be set;
                // otherwise the result is dropped without a log.
                if (!StringUtils.isEmpty(resultPath) && new File(resultPath).exists() && view != null) {
                    Logger.d("gainAudioFile success!!!");
                    view.onVoiceGainFinished(resultPath);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleGainError((Throwable) throwable);
            }

            public void handleGainError(Throwable throwable) throws Exception {
                Logger.e("gainAudioFile failed!!!", throwable);
            }
        }));
    }

    /**
     * 转换增益等级
     */
    private float toGainLevel(float gain) {
        // Never returns below 1.0: a calculated gain of 0.5 becomes 1.0, while 2.3 is kept as is.
        return Math.max(AudioUtils.calculateGain(60, gain), 1.0f);
    }
}
