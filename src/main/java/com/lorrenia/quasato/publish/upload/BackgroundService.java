/*
 * Runs the publish pipeline for a saved recording as a foreground service. Each start intent is
 * handed to a private HandlerThread. That thread creates a server-side recording id if one is
 * missing, composes the media file if the recording has no file path yet, and then uploads the
 * file by one of four routes: COS, self-upload, multipart, or a single HTTP PUT. State and
 * progress for each publish id are written to the package's UploadManager singleton, with compose
 * filling progress 0–60 and upload filling 60–100. After a successful main upload, an optional
 * voice file is queued back onto the handler, and the recording's directory is deleted once that
 * finishes or is not needed. An RxBus subscription decides which upload notification holds the
 * foreground slot.
 */
package com.lorrenia.quasato.publish.upload;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonSyntaxException;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.interceptor.LoggingInterceptor;
import com.lorrenia.framework.network.interceptor.RetryInterceptor;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.network.kit.ProgressRequestBody;
import com.lorrenia.framework.utils.DeviceInfo;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.recorderinterfacelib.RecorderFacade;
import com.lorrenia.recorderinterfacelib.bean.LogPublishReasonEntity;
import com.lorrenia.recorderinterfacelib.model.SongRecordDraftInfo;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.RecordingEntry;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.activity.WebViewActivity;
import com.lorrenia.quasato.api.ApiResultCallback;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.CreateARecordingBean;
import com.lorrenia.quasato.bean.Media;
import com.lorrenia.quasato.bean.MediaRequest;
import com.lorrenia.quasato.bean.RecordingVoiceInfo;
import com.lorrenia.quasato.bean.RequestBean.CreateRecordingRequest;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.common.STMediaException;
import com.lorrenia.quasato.common.upload.SelfUploadRecord;
import com.lorrenia.quasato.controller.ComposeResult;
import com.lorrenia.quasato.controller.SMCompressController;
import com.lorrenia.quasato.event.RecordingCreatedEvent;
import com.lorrenia.quasato.general.event.ApiResponse;
import com.lorrenia.quasato.general.event.LongWrapper;
import com.lorrenia.quasato.general.event.RecordingUploadedEvent;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.utils.GradeFormatter;
import com.lorrenia.quasato.publish.draft.MultipartFileUploader;
import com.lorrenia.quasato.publish.draft.UploadCallback;
import com.lorrenia.quasato.publish.notification.UploadNotificationEvent;
import com.lorrenia.quasato.publish.notification.UploadNotificationHolder;
import com.lorrenia.quasato.publish.notification.UploadNotificationManager;
import com.lorrenia.quasato.publish.request.PublishTracker;
import com.lorrenia.quasato.publish.request.RequestSnapshot;
import com.lorrenia.quasato.publish.upload.cos.CosUploader;
import com.lorrenia.quasato.share.VideoCopier;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.util.LogConfig;
import com.lorrenia.quasato.utils.ChannelUtils;
import com.lorrenia.quasato.utils.FileDeleter;
import com.lorrenia.quasato.utils.QtFastStart;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as the listener for two uploaders: the multipart uploader (passed via setListener(this) in
 * dispatchUpload) and the self-upload manager registered in onCreate. onComplete(long), onFail and
 * onProgress match the self-upload listener's shape and resolve their task through
 * selfUploadTasks, while the other overrides take the local publish id directly.
 */
public class BackgroundService extends Service implements UploadCallback, com.lorrenia.quasato.uploader.UploadManager.ProgressListener {

    /**
     * Bookkeeping for one running self-upload, so callbacks that carry only a task id can recover
     * the rest. recordingId holds the local id from recording.getId(), not the server recording
     * id. filePath is the local copy to delete on success, and remotePath is where the voice file
     * will go afterwards.
     */
    private class SelfUploadTask {
        long taskId;
        long recordingId;
        long startTime;
        String filePath;
        String remotePath;
    }

    private final static String PUBLISH_RECORD_ACTION = "publish_record";
    private final static String TAG = "BackgroundService";
    private final static String PARAM_PUBLISH_ID = "publish_id";
    /**
     * Runs on the HandlerThread created in onCreate, so compose and voice dispatch happen one
     * message at a time off the main thread.
     */
    private Handler handler;
    /**
     * Same-package UploadManager that stores one UploadTask per publish id with its state and
     * progress; distinct from the uploader.UploadManager used for self-uploads.
     */
    private UploadManager publishStateManager;
    /**
     * Held so onDestroy can dispose the RxBus subscription and stop notification events reaching a
     * dead service.
     */
    private Disposable uploadSubscription;

    /**
     * Notification id that was last promoted to foreground by a state-1 event; stays -1 until the
     * first such event, because the placeholder started in onStartCommand does not set it.
     */
    private int currentPublishId = -1;
    /**
     * Pending self-upload tasks, keyed by the task id returned from the uploader's UploadManager.upload.
     */
    private androidx.collection.ArrayMap<Long, SelfUploadTask> selfUploadTasks = new androidx.collection.ArrayMap<>();
    @Inject
    QuasatoApiClient apiService;
    /**
     * Injected, but onCreate replaces it with the client built in initHttpClient; injection runs
     * first, so every upload in this service uses the locally built client.
     */
    @Inject
    OkHttpClient httpClient;
    /**
     * Used to mark which publish id is currently uploading (-1 for none) and to read the multipart
     * upload flag.
     */
    @Inject
    AppSettings uploadCache;

    /**
     * Left empty: this service acts only on the aggregate multipart callbacks further down
     * (onComplete, onIncompleteParts, onNotified and the failure callbacks), not on single parts.
     */
    @Override
    public void onPartUploaded(long recordingId, String url) {

    }

    @Override
    public void onPartFailed(long recordingId, String partNum, String response) {

    }

    /**
     * Dispatches on msg.what: 1 carries a start Intent, 2 a boxed publish id to compose then
     * upload, and 3, 4 and 5 carry an Object[]{publishId, remotePath, recording} built by
     * dispatchVoiceTask for the HTTP, self and COS voice uploads.
     */
    private final class PublishHandler extends Handler {

        public PublishHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = (Intent) msg.obj;
                    handleIntent(intent);
                    break;
                case 2:
                    long publishId = (long) msg.obj;
                    Recording recording = RecordingManager.getInstance().getRecording(publishId);
                    // The publish is marked as the current upload for the duration of compose and
                    // cleared straight after, whatever compose returned, because
                    // uploadRecordFile's routes set it again as needed.
                    uploadCache.setCurrentUploadId(publishId);
                    String path = composeRecording(publishId);
                    clearCurrentUpload();
                    // The returned path is checked on disk again here; composeRecording has
                    // already set STATE_SAVE_FAILED and reported the publish result on failure, so
                    // this branch only adds the analytics event.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        uploadRecordFile(publishId);
                    } else {
                        reportUploadFailure("publish_failed_compose", publishId, recording, "deadbeaf", null);
                    }
                    break;
                // The remote URL arrives in the array, while the local voice file comes from the
                // in-memory compress controller. If that controller is no longer registered, the
                // message is dropped without uploading anything or deleting the directory.
                case 3:
                    publishId = (long) ((Object[]) msg.obj)[0];
                    String uploadPath = (String) ((Object[]) msg.obj)[1];
                    Recording rec = (Recording) ((Object[]) msg.obj)[2];
                    SMCompressController cpc = SMCompressController.get(publishId);
                    if (null != cpc) {
                        // Argument order matters: uploadVoiceByHttp takes the remote URL as path
                        // and the local voice file as url.
                        uploadVoiceByHttp(publishId, uploadPath, cpc.getVoicePath(), rec);
                        // Runs right after the asynchronous upload is started, not when it
                        // finishes.
                        cpc.setTaskId(-1);
                    }
                    break;
                case 5:
                    publishId = (long) ((Object[]) msg.obj)[0];
                    uploadPath = (String) ((Object[]) msg.obj)[1];
                    recording = (Recording) ((Object[]) msg.obj)[2];
                    cpc = SMCompressController.get(publishId);
                    if (null != cpc) {
                        // As in case 3, the controller's local voice path lands in the parameter
                        // named remotePath of uploadVoiceByCos.
                        uploadVoiceByCos(publishId, uploadPath, cpc.getVoicePath(), recording);
                        cpc.setTaskId(-1);
                    }
                    break;
                case 4:
                    publishId = (long) ((Object[]) msg.obj)[0];
                    uploadPath = (String) ((Object[]) msg.obj)[1];
                    recording = (Recording) ((Object[]) msg.obj)[2];
                    cpc = SMCompressController.get(publishId);
                    if (null != cpc) {
                        // The local voice path lands in uploadVoiceBySelf's parameter named
                        // remotePath, which that method passes first to the self-upload manager.
                        uploadVoiceBySelf(publishId, uploadPath, cpc.getVoicePath(), recording);
                        cpc.setTaskId(-1);
                    }
                    break;
            }
        }
    }

    /**
     * Binding returns this empty binder, so bound clients get no methods; publishing is driven
     * only through startPublish.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * From Android O on, a service started with startForegroundService must call startForeground
     * within a short deadline or the system stops the app; onStartCommand does this at once with a
     * placeholder notification.
     */
    public static void startPublish(Context context, long publishId) {
        Intent intent = new Intent(context.getApplicationContext(), BackgroundService.class);
        intent.setAction(PUBLISH_RECORD_ACTION);
        intent.putExtra(PARAM_PUBLISH_ID, publishId);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().startForegroundService(intent);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must run before initHttpClient, otherwise the injected client would overwrite
        // the one built for uploads.
        QuasaToApplication.getAppComponent().injectBackgroundService(this);
        initHttpClient();
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new PublishHandler(thread.getLooper());
        publishStateManager = UploadManager.getInstance();
        subscribeUploadEvents();
        // Registers this service for self-upload callbacks; onDestroy removes it again so the
        // manager stops calling into a destroyed service.
        com.lorrenia.quasato.uploader.UploadManager.INSTANCE.addListener(this);
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due run, then stops the looper; messages posted
        // afterwards by late network callbacks are not delivered.
        handler.getLooper().quitSafely();
        unsubscribeUploadEvents();
        com.lorrenia.quasato.uploader.UploadManager.INSTANCE.removeListener(this);
        UploadNotificationManager.INSTANCE.cancelAll();
        super.onDestroy();
    }

    private void subscribeUploadEvents() {
        uploadSubscription = RxBus.getInstance()
                .toObservable(UploadNotificationEvent.class)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        handleUploadEvent((UploadNotificationEvent) event);
                    }

                    public void handleUploadEvent(UploadNotificationEvent event) throws Exception {
                        // State 1 promotes the matching notification to foreground and remembers
                        // its recording-id hash. States 2 and 3 matter only when they concern that
                        // remembered id: the slot then passes to any other active notification, or
                        // foreground is dropped while leaving the notification shown. Each branch
                        // reposts all notifications afterwards.
                        switch (event.getState()) {
                            case 1:
                                UploadNotificationHolder holder = UploadNotificationManager.INSTANCE.findByNotificationId(event.getId());
                                if (holder != null) {
                                    startForegroundSafe(holder.getRecordingIdHash(), holder.getNotification());
                                    currentPublishId = holder.getRecordingIdHash();
                                    UploadNotificationManager.INSTANCE.repostAll();
                                }
                                break;
                            case 2:
                            case 3:
                                // Compares the event id with the recording-id hash stored in case
                                // 1, so this branch runs only when the two values coincide.
                                if (currentPublishId == event.getId()) {
                                    holder = UploadNotificationManager.INSTANCE.findActiveNotification();
                                    if (holder != null) {
                                        startForegroundSafe(holder.getRecordingIdHash(), holder.getNotification());
                                    } else {
                                        stopForeground(false);
                                    }
                                    UploadNotificationManager.INSTANCE.repostAll();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * startForeground can throw on newer Android versions when the app may not start foreground
     * work; the exception goes to the crash reporter instead of ending the service.
     */
    private void startForegroundSafe(int id, Notification notification) {
        try {
            Logger2.debug(TAG, "startForegroundSafe  " + id + " notify: " + notification);
            startForeground(id, notification);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private void unsubscribeUploadEvents() {
        if (uploadSubscription != null) {
            uploadSubscription.dispose();
        }
    }

    /**
     * Builds the upload client: HTTP/1.1 only, a 30-second connect timeout and 300-second read and
     * write timeouts for large bodies. Interceptors run in the order added, so the logging
     * interceptor wraps the retry interceptor and sees one call per chain, while retries happen
     * inside.
     */
    private void initHttpClient() {
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);   //http 1.1

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .protocols(protocols)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS);
        if (LogConfig.isEnabled()) {
            LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
            builder.addInterceptor(loggingInterceptor);
        }
        // Retry behaviour is delegated to RetryInterceptor with arguments 4 and true, and the
        // backoff is set to 5000 ms.
        RetryInterceptor retryInterceptor = new RetryInterceptor(4, true);
        retryInterceptor.setBackoffMillis(5000);
        builder.addInterceptor(retryInterceptor);
        httpClient = builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Runs on the main thread. It promotes the service at once with a bare notification (id 1,
     * channel "1") to meet the foreground deadline, then filters starts before queueing: a
     * recording already in progress, or a task already publishing, saving or succeeded, returns
     * early so a repeated start does not run the pipeline twice. START_REDELIVER_INTENT asks the
     * system to redeliver the intent if the process dies before the work completes.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand " + intent);
        startForegroundSafe(1, new NotificationCompat.Builder(App.INSTANCE, "1").build());
        if (PUBLISH_RECORD_ACTION.equals(intent.getAction())) {
            long publishId = intent.getLongExtra(PARAM_PUBLISH_ID, -1);
            Recording recording = RecordingManager.getInstance().getRecording(publishId);
            UploadTask uploadInfo = publishStateManager.getTask(publishId);
            if (recording != null) {
                if (Boolean.TRUE.equals(recording.getInProgress())) {
                    return START_REDELIVER_INTENT;
                }
                // Stamps the draft's upload-log entity with the current time; logPublishResult
                // later subtracts it to report the total cost of this publish.
                SongRecordDraftInfo draftInfo = SongRecordDraftInfo.Companion.fromJsonStr(recording.getDraftJson(), recording.getDraftExtra());
                if (null != draftInfo && null != draftInfo.getLogUploadRecordEntity()) {
                    draftInfo.getLogUploadRecordEntity().setStartTime(CommonUtils.currentTime());
                    recording.setDraftJson(JsonUtils.toJson(draftInfo));
                    RecordingManager.getInstance().saveRecording(recording);
                }

                // A publish seen for the first time gets a fresh task in STATE_INIT; an existing
                // task keeps its state, which the check below reads.
                if (null == uploadInfo) {
                    uploadInfo = new UploadTask(publishId, UserManager.INSTANCE.getUserId(), 1,
                            recording.getRecordingId(), UploadState.STATE_INIT, recording.getCover());
                }
                publishStateManager.addTask(uploadInfo);
                if (uploadInfo.state == UploadState.STATE_PUBLISHING || uploadInfo.state == UploadState.STATE_SAVING ||
                        uploadInfo.state == UploadState.STATE_PUBLISH_SUCCESS) {
                    return START_REDELIVER_INTENT;
                }
            }
        }
        // A null recording still reaches the handler, where handlePublish marks the publish failed
        // and stops the service.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
        return START_REDELIVER_INTENT;
    }


    /**
     * Runs on the handler thread; intents with any other action are ignored.
     */
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            Log.d(TAG, "onHandleIntent: " + intent);
            final String action = intent.getAction();
            if (PUBLISH_RECORD_ACTION.equals(action)) {
                final long publishId = intent.getLongExtra(PARAM_PUBLISH_ID, -1);
                handlePublish(publishId);
            }
        }
    }


    /**
     * Chooses the next stage from what the recording already has. Without a server id it calls
     * createRecording, which later queues compose. Without a file path it queues compose (what=2).
     * Otherwise it uploads directly. A redelivered intent therefore resumes at the first stage
     * that is still incomplete.
     */
    private void handlePublish(final long publishId) {

        Recording recording = RecordingManager.getInstance().getRecording(publishId);
        //上报接口调用
        reportNativeApiSuccess("publish_start", publishId, recording);

        if (recording != null) {
            Logger2.debug(TAG, "handlePublishAction retry id:" + publishId);
            //上报接口调用
            reportNativeApiSuccess("publish_started", publishId, recording);
            if (TextUtils.isEmpty(recording.getRecordingId())) {
                createRecording(publishId);
            } else if (TextUtils.isEmpty(recording.getFilePath())) {
                Message message = Message.obtain();
                message.obj = publishId;
                message.what = 2;
                handler.sendMessage(message);
            } else {
                uploadRecordFile(publishId);
            }
        } else {
            // A missing recording marks the publish failed and calls stopSelf.
            publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
            reportNativeApiSuccess("publish_failed_recording_is_null", publishId, recording);
            stopSelf();
        }
    }

    /**
     * Reads the recording again here, so it relies on handlePublish having checked it for null.
     * The activity id starts as "0", is replaced by the web view's activity id, then by the
     * promotion id. For example, webViewActId "12" and promotionId "34" yield "34". Both sources
     * are cleared on use, so a later publish does not pick them up.
     */
    private void createRecording(final long publishId) {
        String activityId = "0";
        if (!TextUtils.isEmpty(WebViewActivity.webViewActId)) {
            activityId = WebViewActivity.webViewActId;
            WebViewActivity.webViewActId = "";
        }

        if (!TextUtils.isEmpty(UrlRouter.INSTANCE.getPromotionId())) {
            activityId = UrlRouter.INSTANCE.getPromotionId();
            UrlRouter.INSTANCE.setPromotionId(null);
        }
        Recording recording = RecordingManager.getInstance().getRecording(publishId);
        int isPublic = 0;
        // A null public flag is sent as private (0).
        if (recording.getPublicFlag() != null) {
            isPublic = recording.getPublicFlag() ? 1 : 0;
        }
        // Duration is stored in milliseconds and sent as whole seconds by integer division, e.g.
        // 95500 becomes 95; a null duration is sent as 0.
        CreateRecordingRequest createRecordingRequest =
                new CreateRecordingRequest(
                        isPublic,
                        recording.getSongId(),
                        recording.getDuration() != null ? recording.getDuration() / 1000 : 0,
                        recording.getSongType(),
                        DeviceInfo.getDeviceModel(),
                        recording.getDescription(),
                        activityId,
                        recording.getExtraInfo(),
                        recording.getAudioEffect(),
                        recording.getVideoEffect(),
                        recording.getFilterName(),
                        recording.getTemplateName(),
                        recording.getCoverTime(),
                        recording.getSource(),
                        new RecordingVoiceInfo(recording.getVoiceUrl(), recording.getVoiceKey(), recording.getVoiceSize())
                );
        createRecordingRequest.update(recording);
        createRecordingRequest.cover = recording.getCover();
        if (createRecordingRequest.media != null) {
            // Width and height are taken from the resolution string split on the recorder tag, and
            // are set only when exactly two pieces result. With a tag of "x", for example,
            // "720x1280" gives width 720 and height 1280.
            if (!TextUtils.isEmpty(createRecordingRequest.media.resolution) && !TextUtils.isEmpty(RecorderFacade.getRecorderTag())) {
                String[] mSizes = createRecordingRequest.media.resolution.split(RecorderFacade.getRecorderTag());
                if (mSizes != null && mSizes.length == 2) {
                    createRecordingRequest.recordingWidth = Integer.parseInt(mSizes[0]);
                    createRecordingRequest.recordingHeight = Integer.parseInt(mSizes[1]);
                }
            }
        }

        ApiSubscriber apiSubscriber = new ApiSubscriber() {
            @Override
            public void onData(Object data) {
                onSuccess((CreateARecordingBean) data);
            }

            // Success requires a container of type "recording". The server id, short id, web URL
            // and any cover are stored, the draft flag is cleared, and the record is saved. Any
            // self-upload URL is persisted under the server id so dispatchUpload can find it.
            // Compose is then queued as message 2, handing the work back to the handler thread
            // from whatever thread delivered this callback.
            public void onSuccess(CreateARecordingBean data) {
                boolean isSuccess = false;
                if (data != null) {
                    if (data.recordWrapBean != null && "recording".equals(data.recordWrapBean.containerType)) {
                        isSuccess = true;
                        recording.setRecordingId(data.recordWrapBean.recording.id);
                        recording.setSmId(data.recordWrapBean.recording.smId);
                        recording.setWebUrl(data.recordWrapBean.recording.webUrl);
                        if (!TextUtils.isEmpty(data.recordWrapBean.recording.coverImage)) {
                            recording.setCoverImage(data.recordWrapBean.recording.coverImage);
                            // The in-memory task takes the server's cover image too, so state
                            // observers show the server image rather than the local one.
                            final UploadTask uploadTask = publishStateManager.getTask(publishId);
                            if (null != uploadTask) {
                                uploadTask.cover = data.recordWrapBean.recording.coverImage;
                            }
                        }
                        recording.setDraft(false);
                        RecordingManager.getInstance().saveRecording(recording);
                        RxBus.getInstance().postSticky(new LongWrapper(publishId));

                        if (!TextUtils.isEmpty(data.selfUploadUrl)) {
                            SelfUploadRecord selfUploadRecord = SelfUploadRecord.Companion.find(data.recordWrapBean.recording.id);
                            if (null == selfUploadRecord) {
                                selfUploadRecord = new SelfUploadRecord();
                                selfUploadRecord.setRecordingId(data.recordWrapBean.recording.id);
                            }
                            selfUploadRecord.setUploadUrl(data.selfUploadUrl);
                            selfUploadRecord.save();
                        }
                        RxBus.getInstance().post(new ApiResponse(publishId, data.recordWrapBean.recording.id, true));
                        RxBus.getInstance().post(new RecordingCreatedEvent());
                        Message message = Message.obtain();
                        message.obj = publishId;
                        message.what = 2;
                        handler.sendMessage(message);

                    }
                    // A reward container is logged only; it does not affect success.
                    if (data.rewardWrapBean != null && "reward".equals(data.rewardWrapBean.containerType)) {
                        Logger2.debug(TAG, "rewardWrapBean: " + data.rewardWrapBean.rewardBean);
                    }
                }
                // Reached when data is null or carries no "recording" container; only the
                // analytics event is sent from this branch.
                if (!isSuccess) {
                    reportUploadFailure("publish_failed_create_recording_id", publishId, recording, "response_format_error", null);
                }
            }


            @Override
            public void showError(int errorCode, String message) {
                handleCreateError(errorCode, message);
            }

            // Network or JSON parse failure: posts a failed ApiResponse for listeners, marks the
            // publish failed and records it as the current upload.
            @Override
            public void onNetworkError() {
                ApiResponse response = new ApiResponse(publishId, null, false);
                response.subtitle = "onNetError  MalformedJsonException or IOException";
                response.detail = "createRecord failed";
                RxBus.getInstance().post(response);
                publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
                uploadCache.setCurrentUploadId(publishId);
                reportUploadFailure("publish_failed_create_recording_id", publishId, recording, response.subtitle, response.detail);
                reportPublishResult(false, response.id, new LogPublishReasonEntity(false, response.subtitle, response.detail));
            }

            @Override
            public void onFinish() {

            }

            // Server error path: the subtitle joins code and message, e.g. 500 and "busy" give
            // "500:busy", and the same values go to the failure event and publish result.
            void handleCreateError(int errorCode, String message) {
                Logger2.debug(TAG, "createRecord failed " + message);
                ApiResponse response = new ApiResponse(publishId, null, false);
                response.statusCode = errorCode;
                response.subtitle = errorCode + ":" + message;
                response.detail = "createRecord failed";
                RxBus.getInstance().post(response);
                publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
                uploadCache.setCurrentUploadId(publishId);
                reportUploadFailure("publish_failed_create_recording_id", publishId, recording, String.valueOf(errorCode), message);
                reportPublishResult(false, response.id, new LogPublishReasonEntity(false, response.subtitle, response.detail));
            }
        };


        apiService.createRecording(createRecordingRequest)
                .subscribe(apiSubscriber);

    }


    /**
     * Returns the composed file path, or an empty or null string on failure. The compress
     * controller is looked up in memory first and otherwise rebuilt from its persisted JSON entry.
     * A JSON error is reported, and the method continues with a null controller. The reason string
     * follows each branch so a failure report says which step failed.
     */
    private String composeRecording(final long publishId) {
        String reason = "file not exist";
        Recording recording = RecordingManager.getInstance().getRecording(publishId);
        String composePath = "";
        SMCompressController compressController = SMCompressController.get(publishId);
        if (compressController == null) {
            //找不到,去数据库里拿记录
            RecordingEntry compressDBEntry = RecordingManager.getInstance().getCompressEntry(Long.valueOf(publishId));
            if (compressDBEntry != null && !TextUtils.isEmpty(compressDBEntry.getJson())) {
                try {
                    compressController = SMCompressController.fromJson(compressDBEntry.getJson());
                } catch (JsonSyntaxException e) {
                    reportJsonError(e.toString() + "<===>json error<===>" + compressDBEntry.getJson());
                }
            } else {
                String details = "getUploadPath::" +
                        "compressDBEntry is null" + "<===>" +
                        "id = " + publishId + ", " +
                        "compressDBEntry == null--->>" + (compressDBEntry == null);
                reportJsonError(details);
            }
        }
        if (recording != null) {

            // A recording that already has a file path skips compose; otherwise state goes to
            // STATE_SAVING while the controller composes.
            if (TextUtils.isEmpty(recording.getFilePath())) {
                publishStateManager.updateState(publishId, UploadState.STATE_SAVING);
                composePath = null;
                if (compressController != null) {
                    // Compose progress is scaled into the 0–60 band through onComposeProgress.
                    compressController.setProgressListener(progress -> onComposeProgress(publishId, progress));
                    ComposeResult result = compressController.compose();
                    if (result.isSuccess()) {
                        composePath = result.getPath();
                        recording.setFilePath(composePath);
                        RecordingManager.getInstance().saveRecording(recording);
                        // The persisted compress entry is removed once the path is saved, so a
                        // later retry takes the existing-file branch instead of composing again.
                        RecordingManager.getInstance().deleteCompressEntry(Long.valueOf(publishId));
                        Logger.info(TAG + " handlePublishAction compose() success :" + composePath);
                        reason = "file not exist : compose success!";
                    } else {
                        reason = result.getError();
                        Logger.error(TAG + " handlePublishAction compose() error :" + reason);
                    }
                } else {
                    Logger.error(TAG + " SMCompressController is null.");
                    reason = "SMCompressController is null.";
                }
                Logger.info(TAG + " handlePublishAction composePath:" + composePath);
            } else {
                composePath = recording.getFilePath();
                reason = "file not exist : needn't compose!";
            }
        } else {
            reason = "recording is null";
        }
        // The file is checked on disk for every branch. Success sets STATE_SAVE_SUCCESS and
        // progress 60, and copies video recordings through VideoCopier. A non-empty path here
        // implies the recording was non-null, which makes the isVideo call reachable only with a
        // recording.
        if (!TextUtils.isEmpty(composePath) && new File(composePath).exists()) {
            publishStateManager.updateState(publishId, UploadState.STATE_SAVE_SUCCESS);
            publishStateManager.updateProgress(publishId, 60);
            Logger.info("video: copy file");
            if (recording.isVideo()) {
                Logger.info("video: is video");
                new VideoCopier().copy(recording.getSongName(), recording.getRecordingId(), composePath);
            }
        } else {
            publishStateManager.updateState(publishId, UploadState.STATE_SAVE_FAILED);
            reportPublishResult(false, publishId, new LogPublishReasonEntity(false, reason, "compose Error"));
        }
        return composePath;
    }

    /**
     * Maps compose progress 0–100 onto 0–60 by truncation, e.g. 50 gives 30 and 99 gives 59.
     */
    private void onComposeProgress(long uploadId, int progress) {
        publishStateManager.updateProgress(uploadId, (int) (progress * 0.6f));
    }


    /**
     * Rewrites the MP4 with QtFastStart into temp.mp4 beside the source, then renames it to
     * target. The source is deleted only when isSourceFile is true. If fast start returns false or
     * throws, the fallback moves the source (isSourceFile) or copies it, so target is filled in
     * either case. Both callers here pass false, so the composed file stays in place.
     */
    private void moveWithFastStart(String origin, String target, boolean isSourceFile) {
        File source = new File(origin);
        File parentDir = source.getParentFile();
        File temp = new File(parentDir, "temp" + ".mp4");
        try {
            if (QtFastStart.fastStart(source, temp)) {
                if (isSourceFile) {
                    source.delete();
                }
                temp.renameTo(new File(target));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (QtFastStart.MalformedFileException e) {
            e.printStackTrace();
        } catch (QtFastStart.UnsupportedFileException e) {
            e.printStackTrace();
        }
        if (isSourceFile) {
            source.renameTo(new File(target));
        } else {
            FileUtils.copy(origin, target);
        }
    }


    /**
     * Always upload.mp4 in the same directory as source; startSelfUpload and the self-upload
     * onComplete rely on this fixed name to find and delete the copy.
     */
    private File buildUploadFile(File source) {
        return new File(source.getParentFile(), "upload.mp4");
    }

    /**
     * Compose is complete by now, so state moves to STATE_PUBLISHING at progress 60. A null path
     * marks the publish failed without an analytics report; a missing file also reports the
     * publish result. The upload copy is built with fast start before the route is chosen by the
     * COS preference.
     */
    private void uploadRecordFile(final long publishId) {
        publishStateManager.updateState(publishId, UploadState.STATE_PUBLISHING);
        publishStateManager.updateProgress(publishId, 60);
        Recording recording = RecordingManager.getInstance().getRecording(publishId);
        String path = null;
        if (recording != null) {
            path = recording.getFilePath();
        }
        if (path == null) {
            publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
            return;
        }
        File source = new File(path);
        if (!source.exists()) {
            publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
            reportPublishResult(false, publishId, new LogPublishReasonEntity(false, "file not exist", "uploadRecordFile onFailure"));
            return;
        }

        File uploadVideo = buildUploadFile(source);
        moveWithFastStart(source.getAbsolutePath(), uploadVideo.getAbsolutePath(), false);
        if (AppPreferences.instance.getEnableCosUpload()) {
            requestCosUpload(uploadVideo, recording);
        } else {
            dispatchUpload(uploadVideo, recording);
        }

    }

    /**
     * The COS route first asks the server for upload info, and only its success callback starts
     * the actual file upload.
     */
    private void requestCosUpload(File uploadFile, final Recording recording) {
        final long publishId = recording.getId();
        uploadCache.setCurrentUploadId(publishId);
        CosUploader.getInstance().getUploadInfo(apiService, recording, new CosUploader.UploadListener() {
            @Override
            public void onSuccess(UploadInfoBean uploadInfoBean) {
                Logger2.error(TAG, "getUploadMedia4Cos::onSuccess()--->>>uploadInfoBean = " + uploadInfoBean);
                uploadRecordByCos(recording, uploadInfoBean, uploadFile);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Logger2.error(TAG, "getUploadMedia4Cos::handleFailure()--->>>errorCode = " + errorCode + ", errorMsg" + errorMsg);
                errorMsg = "getUploadMedia4Cos()-->" + errorMsg;
                CommonUtils.logError(new STMediaException("getUploadUrl error: " + errorMsg));
                publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
                reportUploadFailure("publish_failed_get_upload_url", publishId, recording, errorCode, errorMsg);
                reportPublishResult(false, publishId, new LogPublishReasonEntity(false, errorCode + ":" + errorMsg, "getUploadUrl onFailure"));
            }
        });
    }

    /**
     * Tries the self-upload route first when a record with an upload URL exists and its retry
     * count is below 3, so counts 0, 1 and 2 still qualify. Otherwise the multipart uploader is
     * used when enabled and the file exceeds 6291456 bytes (6 MiB), for example an 8 MiB file; a 5
     * MiB file, or any file with the flag off, goes to requestUploadUrl.
     */
    private void dispatchUpload(File uploadFile, final Recording recording) {
        final long publishId = recording.getId();
        SelfUploadRecord selfUploadRecord = SelfUploadRecord.Companion.find(recording.getRecordingId());
        if (null != selfUploadRecord) {
            if (!TextUtils.isEmpty(selfUploadRecord.getUploadUrl()) && selfUploadRecord.getRetryCount() < 3) {
                startSelfUpload(recording, selfUploadRecord.getUploadUrl());
                PublishTracker.trackSelfUploadStart(recording.getRecordingId(), true, null);
                return;
            } else {
                PublishTracker.trackSelfUploadStart(recording.getRecordingId(), false, "retries_limit");
            }
        } else {
            PublishTracker.trackSelfUploadStart(recording.getRecordingId(), false, "no_upload_path");
        }
        if (uploadCache.getBoolean("enable_multipart_upload", false) && uploadFile.length() > 6291456L) {
            try {
                uploadCache.setCurrentUploadId(publishId);
                // The multipart uploader reports back through this service's UploadCallback
                // methods, and its builder's IllegalStateException is treated as a prepare
                // failure.
                new MultipartFileUploader.Builder()
                        .setTaskId(publishId)
                        .setFilePath(uploadFile.getAbsolutePath())
                        .setConfig(recording)
                        .setListener(this)
                        .build()
                        .start();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
                reportPublishResult(false, publishId, new LogPublishReasonEntity(false, ex.getMessage(), "prepare onFailure"));
            }
        } else {
            // uploadFile is not passed on; uploadRecordByHttp builds upload.mp4 again from the
            // recording's file path.
            requestUploadUrl(publishId, recording);
        }
    }

    /**
     * Asks the server for a single-PUT upload URL. Only http or https URLs are accepted, and
     * origin_upload_url is kept as the later voice upload target.
     */
    private void requestUploadUrl(final long publishId, final Recording recording) {
        uploadCache.setCurrentUploadId(publishId);
        MediaRequest mediaRequest = new MediaRequest(recording);
        apiService.uploadMedia(mediaRequest, new ApiResultCallback<Media>() {

            @Override
            public void onSuccess(Media data) {
                Logger2.debug(TAG, "upload url = " + data.upload_url);
                Logger2.debug(TAG, "origin_upload_url = " + data.origin_upload_url);
                if (!URLUtil.isNetworkUrl(data.upload_url)) {
                    reportUploadFailure("publish_failed_upload_url_invalid", publishId, recording, "200", data.upload_url);
                    publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
                    return;
                }
                uploadRecordByHttp(publishId, data.upload_url, recording, data.origin_upload_url);
            }

            void reportUrlError(String errorCode, String message) {
                Logger2.debug(TAG, "getUploadUrl " + message);
                CommonUtils.logError(new STMediaException("getUploadUrl error: " + message));
                publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
                reportUploadFailure("publish_failed_get_upload_url", publishId, recording, errorCode, message);
                reportPublishResult(false, publishId, new LogPublishReasonEntity(false, errorCode + ":" + message, "getUploadUrl onFailure"));
            }

            @Override
            public void onError(int errorCode, String message) {
                reportUrlError(errorCode + "", message);
            }

            @Override
            public void handleFailure(retrofit2.Call<Media> call, Throwable t) {
                // Converts a transport failure into a code and message pair through
                // parseRequestError.
                String[] errors = parseRequestError(call, t);
                reportUrlError(errors[0], errors[1]);
            }
        });
    }


    /**
     * Uploads the prepared file to COS. Progress maps 0–100 onto 60–100 as progress*0.4+60.000004
     * truncated, e.g. 50% gives 80 and 100% gives 100. On success the voice file is dispatched
     * with message 5 to the origin remote path from the upload info.
     */
    private void uploadRecordByCos(Recording recording, UploadInfoBean uploadInfoBean, File uploadFile) {
        final long startTime = CommonUtils.currentTime();
        final long publishId = recording.getId();
        CosUploader.getInstance().uploadRecording(this, recording, uploadInfoBean, uploadFile, new com.lorrenia.quasato.publish.upload.cos.UploadCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                float progress = currentSize * 100.f / totalSize;
                publishStateManager.updateProgress(publishId, (int) (progress * 0.4f + 60.000004f));

            }

            @Override
            public void onSuccess(String accessUrl) {
                Logger2.debug(TAG, "UploadService::uploadSuccess()--->>>accessUrl = " + accessUrl);
                onPublishSuccess(recording, startTime);
                clearCurrentUpload();
                dispatchVoiceTask(recording, uploadInfoBean.getOriginRemotePath(), 5);
            }

            @Override
            public void onFailure(String errorCode, Exception exception) {
                Logger2.error(TAG, "UploadService::uploadFailed()--->>>Exception = " + exception);
                String errorMsg = errorCode + exception.toString();
                onPublishFailed(recording, startTime, String.format("uploadRecordByCos onFailure-->%s", errorMsg));
            }
        });
    }

    /**
     * Single-PUT upload. OpResSize carries the size of the recording file itself, or -1 when it is
     * not a regular file. The body is a fresh fast-start upload.mp4 sent as octet-stream with
     * progress in the 60–100 band. Both outcomes delete upload.mp4; success then posts
     * RecordingUploadedEvent and dispatches the voice upload with message 3 to url.
     */
    private void uploadRecordByHttp(final long publishId, String path, final Recording recording, final String url) {

        File file = new File(recording.getFilePath());
        long length = -1;
        if (file.isFile()) {
            length = file.length();
        }

        File src = new File(recording.getFilePath());
        File uploadVideo = buildUploadFile(src);
        final String uploadFilePath = uploadVideo.getAbsolutePath();
        moveWithFastStart(src.getAbsolutePath(), uploadVideo.getAbsolutePath(), false);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), uploadVideo);
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(int progress, long total) {
                int uploadProgress = (int) (progress * 0.4f + 60.000004f);
                publishStateManager.updateProgress(publishId, uploadProgress);
                Logger2.debug(TAG, "uplpad: " + uploadProgress);
            }
        });
        Request request = new Request.Builder()
                .url(path)
                .put(progressRequestBody)
                .addHeader("OpApiName", "upload_record")
                .addHeader("OpResSize", "" + length)
                .build();
        final long startTime = CommonUtils.currentTime();
        Call call = httpClient.newCall(request);
        Callback c = new Callback() {
            // Shared failure tail: marks the publish failed, logs it and removes the temporary
            // upload copy.
            private void onUploadFinished(String error) {
                onPublishFailed(recording, startTime, error);

                File file = new File(uploadFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String simpleName = "deadbeaf";
                String name = "";
                String desc = "";
                if (e != null) {
                    simpleName = e.getClass().getSimpleName();
                    name = e.getClass().getName();
                    desc = e.getMessage();
                }

                reportUploadFailure("publish_failed_upload_recording", publishId, recording, simpleName, desc);
                // The failure message carries the exception class, its message and a JSON snapshot
                // of the request for diagnosis.
                onUploadFinished(name + ":" + desc + "_request:" + JsonUtils.toJson(new RequestSnapshot(call.request())));
                CommonUtils.logError(new STMediaException("upload record failed", e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        onPublishSuccess(recording, startTime);
                        File file = new File(uploadFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        RxBus.getInstance().post(new RecordingUploadedEvent());
                        dispatchVoiceTask(recording, url, 3);
                        clearCurrentUpload();
                    } else {
                        String code = "deadbeaf";
                        String desc = "";
                        if (response == null) {
                            desc = "response is null";
                        } else {
                            code = response.code() + "";
                            try {
                                // The error body is read as the failure description; a read
                                // failure is only logged, leaving an empty description.
                                desc = response.body().string();
                            } catch (Exception e) {
                                Logger2.error(TAG, "read upload error body failed: " + e);
                            }
                        }
                        reportUploadFailure("publish_failed_upload_recording", publishId, recording, code, desc);
                        onUploadFinished(response.code() + "_" + response.message() + "_request:" + JsonUtils.toJson(new RequestSnapshot(call.request())));
                    }
                } finally {
                    // Closing the response in finally releases the connection back to the client's
                    // pool on both branches.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        };
        FirebasePerfOkHttpClient.enqueue(call, c);
    }

    /**
     * Deletes the whole directory containing the recording file, including the composed file and
     * any upload copies. It is the last step of a publish, reached after the voice upload or from
     * dispatchVoiceTask when no voice upload is needed. Deletion errors are ignored.
     */
    private void deleteRecordDir(Recording recording) {
        if (null == recording) return;
        String path = recording.getFilePath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    FileDeleter.deleteDir(file.getParentFile());
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Both outcomes log the voice upload and delete the recording directory. Here path is the
     * remote target and remotePath is the local voice file, whose size the log reads.
     */
    private void uploadVoiceByCos(final long publishId, String path, String remotePath, final Recording recording) {
        final long startTime = CommonUtils.currentTime();
        CosUploader.getInstance().uploadFile(this, path, remotePath, new com.lorrenia.quasato.publish.upload.cos.UploadCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                float progress = currentSize * 100.f / totalSize;
                Logger2.debug(TAG, "uploadVoice()-->progress = " + progress);
            }

            @Override
            public void onSuccess(String accessUrl) {
                Logger2.error(TAG, "uploadVoice()-->onSuccess = " + accessUrl);
                logVoiceFileUpload(publishId, startTime, "success", remotePath);
                deleteRecordDir(recording);
            }

            @Override
            public void onFailure(String errorCode, Exception exception) {
                String errorMsg = errorCode + exception.toString();
                Logger2.error(TAG, "uploadVoice()-->errorMsg = " + errorMsg);
                logVoiceFileUpload(publishId, startTime, String.format("uploadVoice onFailure:uploadVoiceByCosUploader-->%s", errorMsg), remotePath);
                deleteRecordDir(recording);
            }
        });
    }

    /**
     * Uses the self-upload manager with its own listener, so these callbacks do not pass through
     * selfUploadTasks. The upload call takes the local file first and the remote path second,
     * matching startSelfUpload; here the local file sits in the parameter named remotePath.
     */
    private void uploadVoiceBySelf(long publishId, String path, String remotePath, Recording recording) {
        long startTime = CommonUtils.currentTime();
        com.lorrenia.quasato.uploader.UploadManager.INSTANCE.upload(remotePath, path, new com.lorrenia.quasato.uploader.UploadManager.ProgressListener() {
            @Override
            public void onProgress(long taskId, int progress) {
            }

            @Override
            public void onComplete(long taskId) {
                logVoiceFileUpload(publishId, startTime, "success", remotePath);
                deleteRecordDir(recording);
            }

            @Override
            public void onFail(long taskId, int reason, String errorMessage) {
                logVoiceFileUpload(publishId, startTime, String.format("uploadVoice onFailure:self_upload[%d]%s", reason, errorMessage), remotePath);
                deleteRecordDir(recording);
            }
        });
    }

    /**
     * Here path is the remote URL and url is the local voice file. An empty local path returns at
     * once without deleting the recording directory. Every network outcome logs the result and
     * deletes the directory.
     */
    private void uploadVoiceByHttp(final long publishId, String path, final String url, final Recording recording) {
        if (TextUtils.isEmpty(url)) {
            Logger2.printError(TAG + " uploadVoice param path:" + url);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(url));
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(int progress, long total) {
            }
        });
        Request request = new Request.Builder()
                .url(path)
                .put(progressRequestBody)
                .build();

        final long startTime = CommonUtils.currentTime();
        Call call = httpClient.newCall(request);
        Callback c = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logVoiceFileUpload(publishId, startTime, "uploadVoice onFailure:" + e.getLocalizedMessage(), url);
                deleteRecordDir(recording);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        logVoiceFileUpload(publishId, startTime, "success", url);
                    } else {
                        logVoiceFileUpload(publishId, startTime, "uploadVoice onFailure:" + response.code() + "_" + response.message(), url);
                    }
                    deleteRecordDir(recording);
                } finally {
                    response.close();
                }
            }
        };
        FirebasePerfOkHttpClient.enqueue(call, c);
    }

    /**
     * The multipart uploader failed before uploading, so the publish is marked failed.
     */
    @Override
    public void onError(long uuid, String message) {
        publishStateManager.updateState(uuid, UploadState.STATE_PUBLISH_FAILED);
        reportPublishResult(false, uuid, new LogPublishReasonEntity(false, message, "prepare onFailure"));
    }

    /**
     * Checks every part URL the multipart uploader received. Any non-http(s) URL triggers an
     * analytics event with the whole map as JSON; the upload itself continues.
     */
    @Override
    public void onUrlsReceived(long uuid, String originUrl, Map<String, String> files) {
        boolean isError = false;
        for (final String url : files.keySet()) {
            if (!URLUtil.isNetworkUrl(url)) {
                isError = true;
            }
        }
        if (isError) {
            reportUploadFailure("publish_failed_upload_url_invalid", uuid, RecordingManager.getInstance().getRecording(uuid), "200", JsonUtils.toJson(files));
        }
    }

    @Override
    public void onRequestFailed(long uuid, String code, String message) {
        Logger2.debug(TAG, "getUploadUrl " + message);
        Recording recording = RecordingManager.getInstance().getRecording(uuid);
        CommonUtils.logError(new STMediaException("getUploadUrl error: " + message));
        publishStateManager.updateState(uuid, UploadState.STATE_PUBLISH_FAILED);
        reportUploadFailure("publish_failed_get_upload_url", uuid, recording, code, message);
        reportPublishResult(false, uuid, new LogPublishReasonEntity(false, code + ":" + message, "getUploadUrl onFailure"));
    }

    /**
     * Logs only the file upload time; publish success is declared in onNotified once the server
     * confirms.
     */
    @Override
    public void onComplete(long uuid, long startTime) {
        logRecordingFileUpload(uuid, startTime, "success");
    }

    @Override
    public void onIncompleteParts(long uuid, String message, long startTime) {
        Recording recording = RecordingManager.getInstance().getRecording(uuid);
        onPublishFailed(recording, startTime, message);
    }

    /**
     * Passes startTime -1 so onPublishSuccess skips the file-upload log already written in
     * onComplete, then dispatches the voice file with message 3.
     */
    @Override
    public void onNotified(long uuid, String originUrl) {
        Recording recording = RecordingManager.getInstance().getRecording(uuid);
        onPublishSuccess(recording, -1);
        dispatchVoiceTask(recording, originUrl, 3);
    }

    @Override
    public void onNotifyFailed(long uuid, String message) {
        Recording recording = RecordingManager.getInstance().getRecording(uuid);
        reportPublishResult(false, uuid, new LogPublishReasonEntity(false, message, "notifyServer onFailure"));
        publishStateManager.updateState(uuid, UploadState.STATE_PUBLISH_FAILED);
    }

    /**
     * Maps multipart progress onto the 60–100 band, e.g. 25 gives 70.
     */
    @Override
    public void onProgress2(long uuid, int progress) {
        int uploadProgress = (int) (progress * 0.4f + 60.000004f);
        publishStateManager.updateProgress(uuid, uploadProgress);
        Logger2.debug(TAG, "upload: " + progress);
    }

    /**
     * Static so other classes can report results. It calls setUploadCount on the draft's log
     * entity and saves the draft before logging, so logPublishResult reads the updated count.
     * Nothing is logged when the recording is missing or its draft has no log entity.
     */
    public static void reportPublishResult(boolean isSuccess, long uuid, LogPublishReasonEntity reasonEntity) {
        Recording recording = RecordingManager.getInstance().getRecording(uuid);
        SongRecordDraftInfo songRecordDraftInfo;
        if (recording != null) {
            songRecordDraftInfo = SongRecordDraftInfo.Companion.fromJsonStr(recording.getDraftJson(), recording.getDraftExtra());
            if (null != songRecordDraftInfo && null != songRecordDraftInfo.getLogUploadRecordEntity()) {
                songRecordDraftInfo.getLogUploadRecordEntity().setUploadCount();
                recording.setDraftJson(JsonUtils.toJson(songRecordDraftInfo));
                RecordingManager.getInstance().saveRecording(recording);
                logPublishResult(recording, isSuccess, reasonEntity);
            }
        }
    }

    /**
     * Also used for "publish_success". Its errorCode goes to reportNativeApi's api slot, becoming
     * the "action" parameter, and message becomes "reason".
     */
    private void reportUploadFailure(String eventName, long publishId, Recording recording, String errorCode, String message) {
        reportNativeApi(eventName, publishId, recording, errorCode, message);
    }

    /**
     * Cost is measured from the given startTime. Any exception, including one from a missing
     * recording, is printed and swallowed, so logging never interrupts the upload flow.
     */
    private void logRecordingFileUpload(long publishId, long startTime, String status) {
        try {
            Recording recording = RecordingManager.getInstance().getRecording(publishId);
            SongRecordDraftInfo songRecordDraftInfo = SongRecordDraftInfo.Companion.fromJsonStr(recording.getDraftJson(), recording.getDraftExtra());
            String source = "";
            String page = "";
            if (null != songRecordDraftInfo && null != songRecordDraftInfo.getLogUploadRecordEntity()) {
                page = songRecordDraftInfo.getLogUploadRecordEntity().getPage();
                source = songRecordDraftInfo.getLogUploadRecordEntity().getSource();
            }
            PublishTracker.trackRecordingUpload(page,
                    "recording_file",
                    source,
                    CommonUtils.currentTime() - startTime,
                    FileUtils.getFileSize(recording.getFilePath()),
                    recording.getMediaType(),
                    status,
                    ChannelUtils.getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File size comes from the path argument, so callers pass the local voice file here.
     */
    private void logVoiceFileUpload(long publishId, long startTime, String status, String path) {
        try {
            Recording recording = RecordingManager.getInstance().getRecording(publishId);
            SongRecordDraftInfo songRecordDraftInfo = SongRecordDraftInfo.Companion.fromJsonStr(recording.getDraftJson(), recording.getDraftExtra());
            String source = "";
            String page = "";
            if (null != songRecordDraftInfo && null != songRecordDraftInfo.getLogUploadRecordEntity()) {
                page = songRecordDraftInfo.getLogUploadRecordEntity().getPage();
                source = songRecordDraftInfo.getLogUploadRecordEntity().getSource();
            }
            PublishTracker.trackVoiceUpload(page,
                    "voice_file",
                    source,
                    CommonUtils.currentTime() - startTime,
                    FileUtils.getFileSize(path),
                    status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startTime defaults to now but is normally the value stamped in onStartCommand, so cost_time
     * covers the whole publish. Optional record parameters are added only when non-empty. The
     * batch is flushed right after logging, and all failures inside are swallowed.
     */
    private static void logPublishResult(Recording recording, boolean isSuccess, LogPublishReasonEntity reasonEntity) {
        try {
            SongRecordDraftInfo songRecordDraftInfo = SongRecordDraftInfo.Companion.fromJsonStr(recording.getDraftJson(), recording.getDraftExtra());
            long startTime = System.currentTimeMillis();
            String page = "";
            String source = "";
            String captureSource = "";
            String rInfo = "";
            String duetSource = "";
            int uploadCount = 0;
            if (null != songRecordDraftInfo) {
                if (null != songRecordDraftInfo.getLogUploadRecordEntity()) {
                    page = songRecordDraftInfo.getLogUploadRecordEntity().getPage();
                    source = songRecordDraftInfo.getLogUploadRecordEntity().getSource();
                    uploadCount = songRecordDraftInfo.getLogUploadRecordEntity().getUploadCount();
                    startTime = songRecordDraftInfo.getLogUploadRecordEntity().getStartTime();
                }
                if (null != songRecordDraftInfo.getSongRecordInfo() && null != songRecordDraftInfo.getSongRecordInfo().getLogRecordParams()) {
                    captureSource = songRecordDraftInfo.getSongRecordInfo().getLogRecordParams().getEntrance();
                    rInfo = songRecordDraftInfo.getSongRecordInfo().getLogRecordParams().getRInfo();
                    duetSource = songRecordDraftInfo.getSongRecordInfo().getLogRecordParams().getDuetSource();
                }
            }
            // An upload count of 1 gives publish_success or publish_fail; any other count gives
            // republish. For example, a first failed attempt logs publish_fail and a later
            // successful retry logs republish.
            String eventName = (uploadCount == 1) ? isSuccess ? "publish_success" : "publish_fail" : "republish";
            boolean isPublish = false;
            isPublish = recording.isPublic();
            Map<String, Object> params = new HashMap<>();
            params.put("recording_id", !TextUtils.isEmpty(recording.getRecordingId()) ? recording.getRecordingId() : "-1");
            params.put("network", NetworkUtils.getNetworkType(CommonUtils.getContext()));
            params.put("media_type", recording.getMediaType());
            params.put("size", FileUtils.getFileSize((recording.getFilePath())));
            params.put("public", isPublish ? 1 : 0);
            params.put("c1", ChannelUtils.getChannel());
            if (!TextUtils.isEmpty(captureSource)) {
                params.put("capture_source", captureSource);
            }
            if (!TextUtils.isEmpty(rInfo)) {
                params.put("r_info", rInfo);
            }
            if (!TextUtils.isEmpty(duetSource)) {
                params.put("duet_source", duetSource);
            }
            params.put("cost_time", CommonUtils.currentTime() - startTime);
            params.put("data_source", page);
            if (isSuccess) {
                params.put("reason", "success");
            } else {
                // A failure without a reason entity is logged as "unknow_failure"; a null reason
                // inside an entity is logged as the text "null".
                if (reasonEntity != null) {
                    if (reasonEntity.getReason() != null) {
                        params.put("reason", reasonEntity.getReason());
                    } else {
                        params.put("reason", "null");
                    }
                    params.put("reason_msg", reasonEntity.getMsg());
                } else {
                    params.put("reason", "unknow_failure");

                }
            }
            EventLogger.getInstance().logEvent(page, eventName, source, params);
            EventLogger.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 marks that no publish is currently uploading.
     */
    private void clearCurrentUpload() {
        uploadCache.setCurrentUploadId(-1);
    }

    /**
     * Does nothing when logging is disabled or action is empty. The recording fields are included
     * only when a recording is given.
     */
    public void reportNativeApi(String action, long publishId, Recording recording, String api, String errorCode) {
        if (!LogConfig.isEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("start_time", CommonUtils.formatTime(System.currentTimeMillis()));
        if (recording != null) {
            params.put("recording_id", recording.getRecordingId());
        }
        params.put("action", api);
        if (!TextUtils.isEmpty(errorCode)) {
            params.put("reason", errorCode);
        }
        if (recording != null) {
            params.put("public", (recording.isPublic()) ? 1 : 0);
        }
        EventLogger.getInstance().logAction(action, "native_api", null, null, params);
    }

    public void reportNativeApiSuccess(String action, long publishId, Recording recording) {
        reportNativeApi(action, publishId, recording, "200", null);
    }

    private void startSelfUpload(Recording recording, String url) {
        File src = buildUploadFile(new File(recording.getFilePath()));
        File selfUploadVideo = new File(src.getParentFile(), "self-upload.mp4");
        if (selfUploadVideo.isDirectory()) {
            selfUploadVideo.delete();
        }
        if (!selfUploadVideo.exists()) {
            if (!FileUtils.copyFile(src, selfUploadVideo)) {
                reportPublishResult(false, recording.getId(), new LogPublishReasonEntity(false, "copy file error", "create self upload file error"));
                return;
            }
        }
        // The upload call sits inside the lock, so a callback on another thread that looks up its
        // task waits until the entry is in the map.
        synchronized (selfUploadTasks) {
            long taskId = com.lorrenia.quasato.uploader.UploadManager.INSTANCE.upload(selfUploadVideo.getAbsolutePath(), url + "master.mp4");
            long startTime = System.currentTimeMillis();
            SelfUploadTask selfUploadTask = new SelfUploadTask();
            selfUploadTask.taskId = taskId;
            selfUploadTask.recordingId = recording.getId();
            selfUploadTask.startTime = startTime;
            selfUploadTask.filePath = selfUploadVideo.getAbsolutePath();
            selfUploadTask.remotePath = url + "origin_master.mp4";
            selfUploadTasks.put(taskId, selfUploadTask);
        }
    }

    /**
     * Task ids not in selfUploadTasks are ignored. On success both self-upload.mp4 and the sibling
     * upload.mp4 are deleted, and the voice file is dispatched with message 4 to
     * origin_master.mp4.
     */
    @Override
    public void onComplete(long taskId) {
        Logger.info("self upload onComplete " + taskId);
        SelfUploadTask selfUploadTask;
        synchronized (selfUploadTasks) {
            selfUploadTask = selfUploadTasks.get(taskId);
        }
        if (selfUploadTask == null) return;
        long recordingId = selfUploadTask.recordingId;
        Recording recording = RecordingManager.getInstance().getRecording(recordingId);
        if (recording == null) return;
        onPublishSuccess(recording, selfUploadTask.startTime);
        File src = new File(selfUploadTask.filePath);
        File targetVideo = buildUploadFile(src);
        if (src.exists()) {
            src.delete();
        }
        if (targetVideo.exists()) {
            targetVideo.delete();
        }
        RxBus.getInstance().post(new RecordingUploadedEvent());
        dispatchVoiceTask(recording, selfUploadTask.remotePath, 4);

        PublishTracker.trackSelfUploadSuccess(recording.getRecordingId());
    }

    /**
     * Raises the stored retry count so dispatchUpload stops choosing self-upload after three
     * failures. For example, a count of 2 becomes 3, and the next attempt is tracked as
     * "retries_limit" and falls through to multipart or single PUT.
     */
    @Override
    public void onFail(long taskId, int reason, String errorMessage) {
        String code = String.valueOf(reason);
        String desc = String.format("[%d]%s", reason, errorMessage);
        Logger.info("self upload onFail " + taskId);
        SelfUploadTask selfUploadTask;
        synchronized (selfUploadTasks) {
            selfUploadTask = selfUploadTasks.get(taskId);
        }
        if (selfUploadTask == null) return;
        long recordingId = selfUploadTask.recordingId;
        Recording recording = RecordingManager.getInstance().getRecording(recordingId);
        if (recording == null) return;
        SelfUploadRecord selfUploadRecord = SelfUploadRecord.Companion.find(recording.getRecordingId());
        if (null != selfUploadRecord) {
            selfUploadRecord.setRetryCount(selfUploadRecord.getRetryCount() + 1);
            selfUploadRecord.save();
        }
        reportUploadFailure("publish_failed_upload_recording", recordingId, recording, code, desc);
        CommonUtils.logError(new STMediaException("upload record failed", null));
        onPublishFailed(recording, selfUploadTask.startTime, "Self Upload Fail-->" + desc);

        PublishTracker.trackSelfUploadFail(recording.getRecordingId(), reason, errorMessage);
    }

    /**
     * Maps self-upload progress onto the 60–100 band for the task's local publish id; unknown task
     * ids are ignored.
     */
    @Override
    public void onProgress(long taskId, int progress) {
        Logger.info("self upload onProgress " + taskId + " " + progress);
        SelfUploadTask selfUploadTask;
        synchronized (selfUploadTasks) {
            selfUploadTask = selfUploadTasks.get(taskId);
        }
        if (selfUploadTask == null) return;
        publishStateManager.updateProgress(selfUploadTask.recordingId, (int) (progress * 0.4f + 60.000004f));
    }

    /**
     * Returns {exception class name, message plus request snapshot JSON}. When t is null,
     * result[1] starts as null, so the appended text begins with "null".
     */
    private String[] parseRequestError(retrofit2.Call call, Throwable t) {
        String[] result = new String[2];
        result[0] = "deadbeaf";
        if (t != null) {
            result[0] = t.getClass().getName();
            result[1] = t.getMessage();
        }
        if (call != null) {
            Request request = call.request();
            if (request != null) {
                result[1] += ("deadbeaf" + JsonUtils.toJson(new RequestSnapshot(request)));
            }
        }
        return result;
    }

    /**
     * A negative startTime skips the file-upload log, for callers that already logged it. The
     * recording is then marked published, state set to STATE_PUBLISH_SUCCESS and the current
     * upload cleared.
     */
    private void onPublishSuccess(Recording recording, long startTime) {
        long publishId = recording == null ? -1 : recording.getId();
        reportUploadFailure("publish_success", publishId, recording, "200", null);
        AppsFlyerLib.getInstance().trackEvent(CommonUtils.getContext(), "post_logged", null);
        if (startTime >= 0) {
            logRecordingFileUpload(publishId, startTime, "success");
        }
        reportPublishResult(true, publishId, new LogPublishReasonEntity(true));
        RecordingManager.getInstance().setPublished(publishId, true);
        publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_SUCCESS);
        clearCurrentUpload();
    }

    /**
     * A null recording yields publish id -1. Files and the current upload id are left as they are,
     * so a retry can reuse them.
     */
    private void onPublishFailed(Recording recording, long startTime, String message) {
        long publishId = recording == null ? -1 : recording.getId();
        logRecordingFileUpload(publishId, startTime, "uploadRecordFile onFailure:" + message);
        reportPublishResult(false, publishId, new LogPublishReasonEntity(false, message, "uploadRecordFile onFailure"));
        publishStateManager.updateState(publishId, UploadState.STATE_PUBLISH_FAILED);
    }

    /**
     * Voice is uploaded only for a non-zero record mode that is either public or graded at level 6
     * or higher. For example, mode 1, private, level 6 gives true, while mode 0 gives false
     * whatever the grade.
     */
    private boolean isNeedUploadVoice(Recording recording) {
        boolean ret = recording.getRecordMode() != 0 && (recording.getPublicFlag() || GradeFormatter.getGradeLevel(recording.getGrade()) >= 6);
        Logger2.debug(TAG, "isNeedUploadVoice:" + ret);
        return ret;
    }

    /**
     * With a remote path and a voice upload needed, the work is queued on the handler with the
     * route's message code. Otherwise the controller's task id is reset and the recording
     * directory is deleted here, so each successful upload route ends in that deletion one way or
     * the other.
     */
    private void dispatchVoiceTask(Recording recording, String remotePath, int what) {
        long publishId = recording.getId();
        if (!TextUtils.isEmpty(remotePath) && isNeedUploadVoice(recording)) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = new Object[]{publishId, remotePath, recording};
            handler.sendMessage(message);
        } else {
            SMCompressController cpc = SMCompressController.get(publishId);
            if (null != cpc) {
                cpc.setTaskId(-1);
            }
            deleteRecordDir(recording);
        }
    }

    /**
     * Reports failures to restore the compress controller from its stored entry, including the raw
     * JSON for diagnosis.
     */
    private void reportJsonError(String errorMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put("reason", "json_exception");
        params.put("reason_msg", errorMsg);
        EventLogger.getInstance().logAction("BackgroundService", "error", "record_error_report", null, params);
    }
}
