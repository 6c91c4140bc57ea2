/*
 * Uploads one recording in parts: it gets per-part URLs from the server or reuses those saved in
 * the Draft, PUTs each FileSplitter fragment in parallel through OkHttp, then asks the server to
 * merge them. Network callbacks only post messages to a private HandlerThread, whose UploadHandler
 * updates part status and progress, persists the draft through DraftManager and runs
 * checkCompletion. checkCompletion chooses between requesting the merge, reporting incomplete
 * parts, or waiting. start() must be called after build so the handler exists before any callback
 * posts to it; stopUploadThread ends that thread once the run finishes or fails.
 */
package com.lorrenia.quasato.publish.draft;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lorrenia.framework.network.NetworkUtils;
import com.lorrenia.framework.network.interceptor.LoggingInterceptor;
import com.lorrenia.framework.network.interceptor.RetryInterceptor;
import com.lorrenia.framework.network.kit.ProgressRequestBody;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.ApiResultCallback;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.Media;
import com.lorrenia.quasato.bean.MediaRequest;
import com.lorrenia.quasato.bean.MuiltiPartFileUploadRequest;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.publish.draft.Draft.DraftPart;
import com.lorrenia.quasato.publish.request.RequestSnapshot;
import com.lorrenia.quasato.util.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 切片上传 （1.请求上传URLs 2.上传切片 3.通知服务器合并）
 */

public class MultipartFileUploader {

    public static final String TAG = MultipartFileUploader.class.getSimpleName();

    /**
     * Set through the injection the constructor requests; start() uses it for the URL and merge
     * requests.
     */
    @Inject
    QuasatoApiClient apiClient;

    /**
     * Created by start() and null until then; once stopUploadThread quits its looper, messages to
     * it are dropped.
     */
    private Handler handler;
    /**
     * Last percentage sent to onProgress2; progress is persisted and reported only when this value
     * changes.
     */
    private int lastProgress;
    private UploadCallback listener;
    final String filePath;
    final Recording config;
    final Draft uploadTask;
    final long taskId;
    OkHttpClient httpClient;

    public static class Builder {
        private long taskId;
        private String filePath;
        private Recording config;
        private UploadCallback listener;
        private OkHttpClient httpClient;
        private Draft uploadTask;

        public Builder setTaskId(long taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setConfig(Recording config) {
            this.config = config;
            return this;
        }

        public Builder setListener(UploadCallback listener) {
            this.listener = listener;
            return this;
        }

        public MultipartFileUploader build() {
            // Requires a positive task id, a path to an existing regular file and a config;
            // otherwise build throws IllegalStateException.
            if (taskId <= 0 || TextUtils.isEmpty(filePath) || !new File(filePath).isFile() ||
                    config == null) {
                throw new IllegalStateException("MultipartFileUploader params error!!!");
            }
            // Resumes the saved draft for this task if there is one; otherwise it creates a draft
            // from the path and the config's media info and stores it, so the constructor always
            // receives a draft.
            uploadTask = DraftManager.getInstance().getDraftById(taskId);
            if (uploadTask == null) {
                uploadTask = new Draft(taskId, filePath, config.getMediaInfo());
                DraftManager.getInstance().insertDraft(uploadTask);
            }
            return new MultipartFileUploader(this);
        }

    }

    public MultipartFileUploader(Builder builder) {
        taskId = builder.taskId;
        filePath = builder.filePath;
        config = builder.config;
        uploadTask = builder.uploadTask;
        listener = builder.listener;
        httpClient = builder.httpClient;
        // Requests injection of the @Inject apiClient field before initHttpClient runs and before
        // any method can use it.
        QuasaToApplication.getAppComponent().injectMultipartFileUploader(this);
        initHttpClient();
    }

    private void startUploadThread() {
        HandlerThread thread = new HandlerThread("MuiltipartFileUploader");
        thread.start();
        handler = new UploadHandler(thread.getLooper());
    }

    private void initHttpClient() {
        if (httpClient == null) {
            // Only HTTP/1.1 is offered; the 300-second read and write timeouts leave room for slow
            // part uploads.
            List<Protocol> protocols = new ArrayList<>();
            protocols.add(Protocol.HTTP_1_1);
            OkHttpClient.Builder builder = new OkHttpClient.Builder().protocols(protocols).connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS);
            if (DebugUtils.isDebug()) {
                builder.addInterceptor(new LoggingInterceptor());
            }
            RetryInterceptor retryInterceptor = new RetryInterceptor(4, true);
            retryInterceptor.setBackoffMillis(5000);// 设置rertry的间隔为5秒
            builder.addInterceptor(retryInterceptor);
            httpClient = builder.build();
            // Caps how many calls this client runs at once, which bounds how many part uploads are
            // in flight.
            httpClient.dispatcher().setMaxRequests(getConcurrency());
        }
    }

    // Maps the network quality level to the number of parallel part uploads
    private int getConcurrency() {
        // Any quality other than 1, 5 or 10 falls through to 3 parallel uploads.
        int netType = (int) NetworkUtils.getNetworkQuality();
        switch (netType) {
            case 1:
                return 1;
            case 5:
                return 3;
            case 10:
                return 5;
        }
        return 3;
    }

    public void start() {
        // The handler thread must exist before uploadParts enqueues calls, because their callbacks
        // post to the handler.
        startUploadThread();
        uploadParts();
    }

    private void uploadParts() {
        try {
            FileSplitter fileSplitter = new FileSplitter(filePath, 0);
            // An expired draft has its parts discarded and new URLs requested; otherwise the URLs
            // saved in the draft are reused and parts already uploaded are skipped.
            if (uploadTask.isExpired()) {
                uploadTask.discard();
                requestUploadUrls(fileSplitter);
            } else {
                uploadFragments(uploadTask.getPartPaths(), fileSplitter);
            }
        } catch (IOException e) {
            // Reached when the source file can't be opened: the thread is stopped and onError
            // reports the message.
            e.printStackTrace();
            stopUploadThread();
            if (listener != null) listener.onError(taskId, e.getMessage());
        }
    }

    private void requestUploadUrls(final FileSplitter fileSplitter) {
        Logger2.log(TAG, "Num Of Part:" + fileSplitter.getPartCount());
        // Asks for one URL per part, with the count computed from the file length as in
        // FileSplitter.getPartCount.
        MediaRequest request = new MediaRequest(config, true, fileSplitter.getPartCount());
        apiClient.uploadMedia(request, new ApiResultCallback<Media>() {
            @Override
            public void onSuccess(Media media) {
                Logger2.log(TAG, "origin_upload_urls:" + media.recording.urls.size());
                if (listener != null)
                    listener.onUrlsReceived(taskId, media.recording.upload_id,
                            media.recording.urls);
                // The upload id and origin URL are stored and persisted before any part starts, so
                // a resumed run can reuse them; the origin URL is the token later passed to
                // onNotified.
                uploadTask.setMediaPath(media.recording.upload_id);
                uploadTask.setToken(media.origin_upload_url);
                uploadTask.setUpdateTime(System.currentTimeMillis());
                DraftManager.getInstance().insertDraft(uploadTask);
                uploadFragments(media.recording.urls, fileSplitter);
            }

            @Override
            public void onError(int errCode, String message) {
                stopUploadThread();
                if (listener != null)
                    listener.onRequestFailed(taskId, "" + errCode, message);
            }

            @Override
            public void handleFailure(retrofit2.Call<Media> call, Throwable t) {
                // Builds the error text from the throwable's class and message plus a JSON
                // snapshot of the failed request, then stops the thread and reports
                // onRequestFailed.
                String the = "";
                String cause = "deadbeaf";
                if (t != null) {
                    cause = t.getClass().getName();
                    the = t.getMessage();
                }
                if (call != null) {
                    Request re = call.request();
                    if (re != null) {
                        the += "deadbeaf" + JsonUtils.toJson(new RequestSnapshot(re));
                    }
                }
                stopUploadThread();
                if (listener != null) listener.onRequestFailed(taskId, cause, the);
            }
        });
    }

    private void uploadFragments(final Map<String, String> uploadUrls,
                                 final FileSplitter fileSplitter) {
        // One timestamp and one token are captured per run and carried in every part message, so
        // all completion and incomplete-part reports from this run share them.
        final long time = CommonUtils.getCurrentTimeSeconds();
        final String token = uploadTask.getToken();
        // This first check runs without the fail flag, so a resumed draft whose parts are all
        // uploaded goes straight to the merge step.
        checkCompletion(time, token, false);
        for (final String key : uploadUrls.keySet()) {
            // Keys are 1-based part numbers held as strings; part "1" maps to fragment index 0.
            int partNo = Integer.parseInt(key);
            DraftPart tempPart = uploadTask.getParts().get(key);
            // A key the draft hasn't seen gets a new part record holding its URL; a part already
            // at status 3 (uploaded) is skipped.
            if (tempPart == null) {
                uploadTask.getParts().put(key,
                        new Draft.DraftPart(Integer.parseInt(key), uploadUrls.get(key)));
            } else {
                if (tempPart.getStatus() == 3) continue;
            }
            FileSplitter.FilePart part = null;
            try {
                // Cutting or reusing the fragment happens on the calling thread, one part at a
                // time, before that part's upload is enqueued.
                part = fileSplitter.getPart(partNo - 1);
            } catch (IOException e) {
                e.printStackTrace();
                markPartFailed(key, time, token, uploadTask.getDescription() + "_" + key + e.getMessage());
                continue;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                markPartFailed(key, time, token, uploadTask.getDescription() + "_" + key + e.getMessage());
                continue;
            }
            // While a part is at status 2, checkCompletion can neither finish nor fail the run
            // until that part's result arrives.
            uploadTask.getParts().get(key).setStatus(2);
            DraftManager.getInstance().insertDraft(uploadTask);
            if (part == null || part.file == null) {
                markPartFailed(key, time, token, uploadTask.getDescription() + "_" + key + "_partFile is null!!!");
                continue;
            }
            final RequestBody partBody = RequestBody.create(MediaType.parse(
                    "application/octet-stream"), part.file);
            // Each progress callback reports the bytes sent for this part and posts them with the
            // full file length, so the handler can compute the overall percentage.
            ProgressRequestBody requestBody = new ProgressRequestBody(partBody,
                    new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(int progress, long uploadedBytes) {
                            Logger2.log(TAG, key + "\u7247:" + progress);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = new Object[] { key, uploadedBytes, fileSplitter.getFileLength() };
                            handler.sendMessage(msg);
                        }
                    });
            // Each part is sent as an octet-stream PUT to its own URL, with the part's size in the
            // OpResSize header.
            Request request = new Request.Builder().url(uploadUrls.get(key)).put(requestBody).addHeader("OpApiName", "upload_record").addHeader("OpResSize", "" + part.size).build();
            Call call = httpClient.newCall(request);
            // The call is enqueued through the Firebase Performance wrapper; its callbacks run on
            // OkHttp threads and only post messages.
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger2.log(TAG, key + " upload failure!!!" + e.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 3;
                    String the = e.getClass().getName() + ":" + e.getMessage() + "_request:" + JsonUtils.toJson(new RequestSnapshot(call.request()));
                    msg.obj = new Object[] { key, time, token, the };
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger2.log(TAG, Thread.currentThread().getId() + "_" + key + "_" + response.headers().get("etag") + " upload success!!!");
                    Message msg = Message.obtain();
                    if (response.isSuccessful()) {
                        msg.what = 2;
                        // The ETag, with quotes removed, is stored as the part's remote value; a
                        // missing header becomes an empty string.
                        String etag = response.headers().get("etag");
                        if (etag != null) {
                            etag = etag.replace("\"", "");
                        } else {
                            etag = "";
                        }
                        msg.obj = new Object[] { key, time, token, etag };
                    } else {
                        // A non-2xx response is handled like a network failure, and its message
                        // carries the status code and a request snapshot.
                        Logger2.log(TAG, key + " upload failure(resp.code != 200~300)!!!");
                        msg.what = 3;
                        String the = response.code() + "_request:" + JsonUtils.toJson(new RequestSnapshot(call.request()));
                        msg.obj = new Object[] { key, time, token, the };
                    }
                    // The response is closed before posting so its connection is released.
                    response.close();
                    handler.sendMessage(msg);
                }
            });
        }
    }

    private void checkCompletion(long time, String token, boolean fail) {
        // An empty part map ends the check with no outcome, so the run neither completes nor fails
        // here.
        if (uploadTask.getParts().size() == 0) return;
        boolean completed = true;
        // failed stays true only if every part is at status 3 or 4, meaning no part is still
        // pending.
        boolean failed = true;
        StringBuilder pathBuilder = null;
        for (String key : uploadTask.getParts().keySet()) {
            switch (uploadTask.getParts().get(key).getStatus()) {
                case 3:
                    break;
                case 4:
                    if (pathBuilder == null) pathBuilder = new StringBuilder();
                    // The stored messages of failed parts are joined with "<<==>>" for
                    // onIncompleteParts.
                    pathBuilder.append(uploadTask.getParts().get(key).getLocalPath() + "<<==>>");
                    completed = false;
                    break;
                default:
                    failed = false;
                    completed = false;
                    break;
            }
        }
        // If all parts are at status 3, completion is reported, the thread stops and the merge is
        // requested. Otherwise, with fail set and nothing pending, some part is at 4, so
        // incomplete parts are reported. For example, statuses {3,4} report incomplete parts,
        // while {3,2} keep waiting.
        if (completed) {
            if (listener != null) listener.onComplete(taskId, time);
            stopUploadThread();
            notifyServer(token);
        } else if (fail && failed) {
            stopUploadThread();
            if (listener != null) {
                listener.onIncompleteParts(taskId,
                        pathBuilder == null ? "null" : pathBuilder.toString(),
                        time);
            }
        }
    }

    private void reportCompletion(long time, String token) {
        // Called after each part result; passing true lets checkCompletion report incomplete parts
        // once nothing is pending.
        checkCompletion(time, token, true);
    }

    private void notifyServer(final String token) {
        MuiltiPartFileUploadRequest request = new MuiltiPartFileUploadRequest(uploadTask, 1);
        apiClient.completeMultiPartUpload(request, new ApiResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                Logger2.log(TAG, "NotifyServer Success!!!");
                if (listener != null) listener.onNotified(taskId, token);
                // The source recording is deleted and the draft saved only after the server
                // accepts the merge.
                deleteLocalFile();
            }

            @Override
            public void onError(int errCode, String message) {
                Logger2.log(TAG, "NotifyServer ApiFailure:" + message);
                if (listener != null) listener.onNotifyFailed(taskId, errCode + "_" + message);
            }

            @Override
            public void handleFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                Logger2.log(TAG, "NotifyServer NetFailure:" + (t != null ? t.getMessage() : "null"));
                if (listener != null) {
                    String the = "";
                    String cause = "deadbeaf";
                    if (t != null) {
                        cause = t.getClass().getName();
                        the = t.getMessage();
                    }
                    if (call != null) {
                        Request re = call.request();
                        if (re != null) {
                            the += "deadbeaf" + JsonUtils.toJson(new RequestSnapshot(re));
                        }
                    }
                    if (listener != null) listener.onNotifyFailed(taskId, cause + "_" + the);
                }
            }
        });
    }

    private void deleteLocalFile() {
        File file = new File(filePath);
        if (file.exists()) file.delete();
        DraftManager.getInstance().saveDraft(uploadTask);
    }

    public void stopUploadThread() {
        // Quitting the looper ends the HandlerThread and drops queued or later messages, so late
        // part callbacks no longer update the draft.
        if (handler != null) {
            if (handler.getLooper() != null) {
                handler.getLooper().quit();
            }
        }
    }

    private void markPartFailed(String key, long time, String token, String filePath) {
        // Status 4 marks the part as failed. The message is stored as its local path, the draft is
        // persisted and the run is checked for completion.
        uploadTask.getParts().get(key).setStatus(4).setLocalPath(filePath);
        DraftManager.getInstance().insertDraft(uploadTask);
        reportCompletion(time, token);
    }

    private class UploadHandler extends Handler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // what 1 means progress, 2 means the part succeeded and 3 means it failed; each
            // carries an Object[] payload built in uploadFragments' callbacks.
            switch (msg.what) {
                case 1:
                    String key = (String) ((Object[]) msg.obj)[0];
                    Long uploadedBytes = (Long) ((Object[]) msg.obj)[1];
                    Long fileLength = (Long) ((Object[]) msg.obj)[2];
                    // The draft's duration field holds the running byte total: this part's
                    // previous count is removed and its new count added. For example, a total of
                    // 6,000,000 where the part goes from 1,000,000 to 3,000,000 gives 8,000,000;
                    // out of 12,582,912 bytes that is ceil(63.58) = 64%.
                    long currentUpload = uploadTask.getDuration() -
                            uploadTask.getParts().get(key).getUploadedBytes() + uploadedBytes;
                    int progress = (int) Math.ceil(currentUpload * 100d / fileLength.longValue());
                    if (progress != lastProgress) {
                        uploadTask.setDuration(currentUpload);
                        uploadTask.getParts().get(key).setUploadedBytes(uploadedBytes);
                        DraftManager.getInstance().insertDraft(uploadTask);
                        if (listener != null) listener.onProgress2(taskId, progress);
                        lastProgress = progress;
                    }
                    break;
                case 2:
                    key = (String) ((Object[]) msg.obj)[0];
                    long time = (Long) ((Object[]) msg.obj)[1];
                    String token = (String) ((Object[]) msg.obj)[2];
                    String etag = (String) ((Object[]) msg.obj)[3];
                    if (listener != null) listener.onPartUploaded(taskId, key);
                    // Status 3 and the ETag are persisted before reportCompletion, so the check
                    // counts this part as done.
                    uploadTask.getParts().get(key).setStatus(3).setRemoteUrl(etag);
                    DraftManager.getInstance().insertDraft(uploadTask);
                    reportCompletion(time, token);
                    break;
                case 3:
                    key = (String) ((Object[]) msg.obj)[0];
                    time = (Long) ((Object[]) msg.obj)[1];
                    token = (String) ((Object[]) msg.obj)[2];
                    String path = (String) ((Object[]) msg.obj)[3];
                    // markPartFailed can already report incomplete parts and stop the thread
                    // before onPartFailed is sent.
                    markPartFailed(key, time, token, path);
                    if (listener != null)
                        listener.onPartFailed(taskId, key, path);
                    break;
            }
        }
    }
}
