/*
 * Uploads files to a COS bucket through a lazily built singleton CosXmlService. The service's app
 * id, region, bucket and initial sign start come from the credential JSON saved in AppSettings, so
 * a credential must be stored before the first upload can run. getUploadInfo resolves a
 * recording's remote paths, either from the recording's cached JSON or from the server, and saves
 * the fresh credential that the server sends with them. uploadRecording and uploadFile then use a
 * remote config flag to choose between two paths. One is a TransferManager task whose retries are
 * chained from its failure callback; the other is a blocking UploadService run on AsyncExecutor
 * that refreshes credentials on clock skew. For recordings, both paths save the multipart uploadId
 * so a later call can resume.
 */
package com.lorrenia.quasato.publish.upload.cos;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.UploadService;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.executor.AsyncExecutor;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.api.ApiResultCallback;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.CosCredentialBean;
import com.lorrenia.quasato.bean.UploadMedia4CosBean;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.publish.request.RequestSnapshot;
import com.lorrenia.quasato.publish.upload.UploadInfoBean;

import java.io.File;

import okhttp3.Request;
import retrofit2.Call;

public class CosUploader {

    private static final String TAG = CosUploader.class.getSimpleName();

    /**
     * Receives the outcome of getUploadInfo. The failure code is the server's numeric code, "-1"
     * for an empty success body, or an exception class name.
     */
    public interface UploadListener {
        void onSuccess(UploadInfoBean result);

        void onFailure(String code, String msg);
    }

    /**
     * 获取 CosUploader 单例
     *
     * @return CosUploader
     */
    public static CosUploader getInstance() {
        return CosUploader.SingletonHolder.INSTANCE;
    }

    /**
     * Volatile so the double-checked init in getCosXmlService publishes a fully built service to
     * other threads; it stays null while no credential is stored.
     */
    private volatile CosXmlService cosXmlService;
    /**
     * Bucket name read from the stored credential once, at service init, and reused by every later
     * upload.
     */
    private String bucket;

    public CosXmlService getCosXmlService(Context context) {
        // When initCosService finds no saved credential the field stays null, so each later call
        // retries the init and picks up a credential saved in the meantime.
        if (cosXmlService == null) {
            synchronized (this) {
                if (cosXmlService == null) {
                    initCosService(context);
                }
            }
        }
        return cosXmlService;
    }

    /**
     * Created in initCosService just before cosXmlService and handed to it, so it is non-null
     * whenever the service exists; getUploadInfo and the skew retry in doSimpleUpload also use it
     * directly.
     */
    private CosCredentialProvider credentialProvider;

    /**
     * 构造方法
     */
    private CosUploader() {
    }

    /**
     * 初始化Cos Service
     */
    private void initCosService(Context context) {
        CosCredentialBean cosCredentialBean = loadCredential();
        if (cosCredentialBean == null) return;

        bucket = cosCredentialBean.bucket;
        // 初始化 COSXmlService
        CosXmlServiceConfig configuration = new CosXmlServiceConfig.Builder()
                .isHttps(false)
                .setAppidAndRegion(cosCredentialBean.appId, cosCredentialBean.region)
                .setDebuggable(false)
                .builder();

        // 初始化 CosCredentialProvider
        credentialProvider = new CosCredentialProvider(cosCredentialBean.signStartTime);

        // The service is assigned last, so the volatile write happens only after bucket and
        // provider are set and readers never see a half-initialised uploader.
        cosXmlService = new CosXmlService(context, configuration, credentialProvider);
    }

    private CosCredentialBean loadCredential() {
        // 从shared preference中拿数据，初始化COSXmlService要用

        String cosCredentialBeanJson = AppSettings.getInstance().getCosCredential();
        if (TextUtils.isEmpty(cosCredentialBeanJson)) return null;

        // A null result is treated by every caller the same as no stored credential.
        return JsonUtils.fromJson(cosCredentialBeanJson, CosCredentialBean.class);
    }

    /**
     * 获取上传需要的路径，并将路径保存到视频数据库中（较长时间）
     *
     * @param apiClient QuasatoApiClient
     * @param recording Recording
     * @param listener  CosUploader.UploadListener
     */
    public void getUploadInfo(QuasatoApiClient apiClient, final Recording recording, final CosUploader.UploadListener listener) {
        // A recording that already has upload info skips the network. Its saved paths, and any
        // saved uploadId, are reused, which is what lets an interrupted upload resume.
        String uploadInfoBeanStr = recording.getUploadInfo();
        if (!TextUtils.isEmpty(uploadInfoBeanStr)) {
            UploadInfoBean uploadInfoBean = JsonUtils.fromJson(uploadInfoBeanStr, UploadInfoBean.class);
            // If the cached JSON does not parse, the code falls through and fetches fresh info
            // from the server.
            if (null != uploadInfoBean) {
                if (listener != null) {
                    listener.onSuccess(uploadInfoBean);
                }

                return;
            }
        }

        apiClient.fetchUploadMedia4Cos(recording.getRecordingId(), new ApiResultCallback<UploadMedia4CosBean>() {
            @Override
            public void onSuccess(UploadMedia4CosBean uploadMedia4CosBean) {
                if (uploadMedia4CosBean != null) {
                    UploadInfoBean uploadInfoBean = new UploadInfoBean();
                    uploadInfoBean.setUploadType(1);
                    uploadInfoBean.setRecordingRemotePath(uploadMedia4CosBean.uploadPath);
                    uploadInfoBean.setOriginRemotePath(uploadMedia4CosBean.originUploadPath);
                    uploadInfoBean.setRecordingCacheControl(uploadMedia4CosBean.videoCacheControl);
                    // The recording is saved before the listener fires, so the paths outlive this
                    // call and the cache check above finds them next time.
                    recording.setUploadInfo(JsonUtils.toJson(uploadInfoBean));
                    RecordingManager.getInstance().saveRecording(recording);

                    // 如果 Credential Provider 存在，则修正其服务器时间
                    if (credentialProvider != null) {
                        // Must run before updateTime below, which rewrites the bean's times, so
                        // the provider receives the value as the server sent it; a response
                        // without a credential is not handled here.
                        credentialProvider.updateStartSignTime(uploadMedia4CosBean.credential.signStartTime);
                    }

                    // 将鉴权信息保存在SharedPreference中 (确保此时credential.signStartTime=手机时间)
                    uploadMedia4CosBean.credential.updateTime();
                    // loadCredential and the provider's local lookup both read this saved copy, so
                    // a later service init or upload signing uses this credential.
                    AppSettings.getInstance().saveCosCredential(JsonUtils.toJson(uploadMedia4CosBean.credential));

                    if (listener != null) {
                        listener.onSuccess(uploadInfoBean);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure("-1", "onSuccess，but uploadMedia4CosBean is null!");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                if (listener != null) {
                    listener.onFailure(String.valueOf(errorCode), error);
                }
            }

            @Override
            public void handleFailure(Call<UploadMedia4CosBean> call, Throwable t) {
                if (listener != null) {
                    // With no throwable, the code falls back to the literal shown and msg stays
                    // null; otherwise the throwable's class name becomes the code.
                    String errorCode = "deadbeaf";
                    String msg = null;
                    if (t != null) {
                        errorCode = t.getClass().getName();
                        msg = t.getMessage();
                    }
                    if (call != null) {
                        Request request = call.request();
                        if (request != null) {
                            // Appends a JSON snapshot of the failed request after the same
                            // literal, which serves as a separator.
                            msg += "deadbeaf" + JsonUtils.toJson(new RequestSnapshot(request));
                        }
                    }
                    listener.onFailure(errorCode, msg);
                }
            }
        });
    }

    /**
     * 上传视频。
     *
     * @param context   Context
     * @param recording Recording
     * @param info      UploadInfoBean
     * @param file      要上传的视频文件
     * @param callback  上传回调
     */
    public void uploadRecording(Context context, final Recording recording, final UploadInfoBean info, File file, UploadCallback callback) {

        // The remote flag sends every recording through TransferManager. Without the flag, only a
        // recording whose saved info has an uploadId and the TransferManager mark resumes that
        // way, so an upload started by TransferManager is also resumed by it.
        final boolean enableTransferManager = RemoteConfigManager.INSTANCE.getFlag("enable_cos_upload_transfermanager");
        Logger2.d(TAG, "enableTransferManager = " + enableTransferManager);

        if (enableTransferManager || (!TextUtils.isEmpty(info.getUploadId()) && info.isUseCosTransferManager())) {
            // Uses 1048576-byte slices and maxRetry 1, which allows one automatic retry; the id
            // callback saves the new uploadId and marks the info for TransferManager.
            uploadWithRetry(context, info.getRecordingRemotePath(), file.getAbsolutePath(), info.getUploadId(), 1048576L, 1, callback, new InfoListener() {
                @Override
                public void onInfo(String uploadId) {
                    saveUploadId(info, recording, uploadId);
                }
            });
        } else {
            UploadService.ResumeData request = new UploadService.ResumeData();
            // 创建上传Object的Request对象
            request.cosPath = info.getRecordingRemotePath(); // object的名称，在存储桶中唯一。即对象存储上的路径
            request.srcPath = file.getAbsolutePath(); // 本地文件的绝对路径

            request.uploadId = info.getUploadId(); // 如果任务之前已经初始化过该任务就会返回该值，否则uploadId 请传空。
            // The lambda adapts UploadService's resume-data callback to the saveUploadId overload
            // that leaves the TransferManager mark unchanged.
            uploadInBackground(context, request, callback, resumeData -> saveUploadId(info, recording, resumeData));
        }
    }

    private static void saveUploadId(final UploadInfoBean info, final Recording recording, final String uploadId) {
        // A null or empty id is ignored, so a task that produced no id never overwrites the saved
        // info.
        if (null != uploadId && !TextUtils.isEmpty(uploadId)) {
            Logger2.d(TAG, "uploadId = " + uploadId);
            // This mark makes the next uploadRecording for this recording resume through
            // TransferManager even when the remote flag is off.
            info.setUseCosTransferManager(true);
            info.setUploadId(uploadId);

            recording.setUploadInfo(JsonUtils.toJson(info));
            RecordingManager.getInstance().saveRecording(recording);
        }
    }

    private static void saveUploadId(final UploadInfoBean info, final Recording recording, final UploadService.ResumeData request) {
        if (null != request && !TextUtils.isEmpty(request.uploadId)) {
            Logger2.e(TAG, "uploadId = " + request.uploadId);

            info.setUploadId(request.uploadId);

            recording.setUploadInfo(JsonUtils.toJson(info));
            RecordingManager.getInstance().saveRecording(recording);
        }
    }

    /**
     * 上传文件。
     *
     * @param context    Context
     * @param remotePath 远程路径
     * @param loocalPath 本地路径
     * @param callback   上传回调
     */
    public void uploadFile(Context context, String remotePath, String loocalPath, UploadCallback callback) {
        final boolean enableTransferManager = RemoteConfigManager.INSTANCE.getFlag("enable_cos_upload_transfermanager");
        Logger2.d(TAG, "enableTransferManager = " + enableTransferManager);

        // Unlike uploadRecording, this passes maxRetry 0 and no id listener, so a failed
        // TransferManager upload is reported at once and nothing is saved for resuming.
        if (enableTransferManager) {
            uploadWithRetry(context, remotePath, loocalPath, null, 1048576L, 0, callback, null);
        } else {
            UploadService.ResumeData request = new UploadService.ResumeData();
            // 创建上传Object的Request对象
            request.cosPath = remotePath; // object的名称，在存储桶中唯一。即对象存储上的路径
            request.srcPath = loocalPath; // 本地文件的绝对路径

            request.uploadId = null; // 如果任务之前已经初始化过该任务就会返回该值，否则uploadId 请传空。
            uploadInBackground(context, request, callback, null);
        }
    }

    /**
     * 上传
     *
     * @param context  Context
     * @param request  上传请求
     * @param callback 上传回调
     */
    private void uploadInBackground(final Context context, final UploadService.ResumeData request, final UploadCallback callback, final UploadService.OnUploadInfoListener infoListener) {
        // Runs the blocking UploadService call off the caller's thread; success and failure
        // callbacks are invoked from that background task.
        AsyncExecutor.execute(() -> doSimpleUpload(context, callback, request, infoListener));
    }

    private void doSimpleUpload(Context context, UploadCallback callback, UploadService.ResumeData request, UploadService.OnUploadInfoListener infoListener) {
        // 初始化 cosXmlService
        if (getCosXmlService(context) == null) {
            // With no stored credential no service exists, so the failure is reported through the
            // callback instead of being thrown.
            if (callback != null) {
                callback.onFailure("cosXmlService is null, please check credential info!",
                        new IllegalArgumentException("cosXmlService is null, please check credential info!"));
            }

            return;
        }
        request.sliceSize = 1048576L;
        request.bucket = bucket;

        UploadService cosXmlUploadTask = new UploadService(cosXmlService, request);
        // The id listener is attached only for a fresh upload, because a resumed upload already
        // has its id saved.
        if (TextUtils.isEmpty(request.uploadId)) {
            cosXmlUploadTask.setOnUploadInfoListener(infoListener);
        }

        // 设置上传进度回调
        cosXmlUploadTask.setProgressListener((complete, target) -> notifyProgress(callback, complete, target));

        CosXmlResult result;
        // The stored credential's window is applied as the request signature on each attempt, so
        // after a refresh the loop signs with whatever credential was saved last.
        CosCredentialBean savedCredential = loadCredential();
        // Counts skew retries. Values 0 and 1 pass the check below, so at most two
        // refresh-and-retry rounds run and a third skew error is reported.
        int maxRetry = 0;
        while (true) {
            try {
                // 设置请求对应的签名信息
                if (savedCredential != null && savedCredential.signStartTime > 0) {
                    cosXmlUploadTask.setSign(savedCredential.signStartTime, savedCredential.expiredTime);
                }

                // 启动上传任务(同步)
                result = cosXmlUploadTask.upload();

                if (callback != null) {
                    callback.onSuccess(result.accessUrl);
                }

                // 成功完成
                break;
            } catch (CosXmlClientException clientException) {
                // 客户端异常
                if (callback != null) {
                    callback.onFailure("uploadFailed failed by client!", clientException);
                }

                // In this path, client-side errors end the loop without a retry.
                break;
            } catch (CosXmlServiceException serviceException) {
                // 服务器异常
                Logger2.e(TAG, "ZedTest:::--->>CosXmlServiceException = " + serviceException);
                Logger2.e(TAG, "ZedTest:::--->>retryTimes = " + maxRetry);

                // Only an HTTP 403 with the error code RequestTimeTooSkewed counts as recoverable;
                // every other service error ends the upload.
                boolean isTimeSkewed = serviceException.getStatusCode() == 403 && "RequestTimeTooSkewed".equals(serviceException.getErrorCode());
                if (isTimeSkewed && maxRetry <= 1) {
                    // 签名时间与服务器时间偏差过大：重新获取鉴权信息并刷新后重试
                    savedCredential = CosCredentialProvider.fetchCredential();
                    try {
                        credentialProvider.refresh();
                        // The retry count goes up only after refresh succeeds; a refresh failure
                        // reports the error and stops the loop.
                        maxRetry++;
                    } catch (QCloudClientException e) {
                        if (callback != null) {
                            callback.onFailure("refresh Credential failed!", e);
                        }

                        // 刷新鉴权信息失败，不再重试
                        break;
                    }
                } else {
                    // 不可恢复错误
                    if (callback != null) {
                        callback.onFailure("uploadFailed failed by service!", serviceException);
                    }

                    break;
                }
            }
        }
    }

    private static void notifyProgress(UploadCallback callback, long complete, long target) {
        if (callback != null) {
            callback.onProgress(complete, target);
        }
    }


    /**
     * Receives the uploadId of a TransferManager task that failed while no resume id was known
     * yet, so uploadRecording can save it.
     */
    public interface InfoListener {
        void onInfo(String uploadId);
    }

    /**
     * Starts an asynchronous TransferManager upload and returns at once. Progress and the final
     * result arrive through the task's listeners. Retries are chained from the failure callback:
     * this method calls itself with maxRetry lowered by one and the task's uploadId, so each retry
     * resumes the same multipart upload.
     */
    private void uploadWithRetry(final Context context, final String remotePath, final String loocalPath, final String uploadId, final long sliceSize, final int maxRetry, final UploadCallback callback, final InfoListener infoListener) {
        // 初始化 cosXmlService
        if (getCosXmlService(context) == null) {
            if (callback != null) {
                callback.onFailure("cosXmlService is null, please check credential info!",
                        new IllegalArgumentException("cosXmlService is null, please check credential info!"));
            }

            return;
        }

        // 配置切片大小
        TransferConfig sliceConfig = new TransferConfig.Builder()
                .setSliceSizeForUpload(sliceSize)
                .build();

        // A new TransferManager is built for each attempt, so a retry can use a different slice
        // size.
        final TransferManager cosXmlLowerService = new TransferManager(cosXmlService, sliceConfig);

        // A null uploadId starts a new multipart upload; a non-null one asks the SDK to resume
        // that upload.
        final COSXMLUploadTask task = cosXmlLowerService.upload(bucket, remotePath, loocalPath, uploadId);

        // 进度
        task.setCosXmlProgressListener((progress, max) -> reportProgress(callback, progress, max));

        // 设置返回结果回调
        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                if (callback != null) {
                    callback.onSuccess(result.accessUrl);
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // The id of a fresh upload is reported before the retry decision, so it is saved
                // even when this failure turns out to be final.
                if (infoListener != null && uploadId == null) {
                    infoListener.onInfo(task.getUploadId());
                }
                if (maxRetry > 0) {
                    // Network, IO and internal client errors are retried after a blocking 2-second
                    // pause on the callback's thread; with the dynamic-slice flag on, the retry
                    // uses 204800-byte slices instead of 1048576.
                    if (clientException != null && (clientException.errorCode == ClientErrorCode.POOR_NETWORK.getCode() || clientException.errorCode == ClientErrorCode.IO_ERROR.getCode()
                            || clientException.errorCode == ClientErrorCode.INTERNAL_ERROR.getCode())) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        long sliceSize = 1048576L;
                        boolean enableCosUploadDynamicSize = RemoteConfigManager.INSTANCE.getFlag("enable_cos_upload_dynamic_slice_size");
                        Logger2.d(TAG, "--->>" + "enableCosUploadDynamicSize: " + enableCosUploadDynamicSize);
                        if (enableCosUploadDynamicSize) {
                            sliceSize = 204800L;
                        }
                        // task.getUploadId() becomes the retry's uploadId, so the retry's own onFail does
                        // not report an id again.
                        uploadWithRetry(context, remotePath, loocalPath, task.getUploadId(), sliceSize, maxRetry - 1, callback, infoListener);
                        Logger2.d(TAG, "--->>" + "clientException retry sliceSize: " + sliceSize + " errorCode: " + clientException.errorCode);
                        return;
                    } else if (serviceException != null && serviceException.getStatusCode() == 403 && "RequestTimeTooSkewed".equals(serviceException.getErrorCode())) {
                        uploadWithRetry(context, remotePath, loocalPath, task.getUploadId(), 1048576L, maxRetry - 1, callback, infoListener);
                        Logger2.d(TAG, "--->>" + "clientException retry: " + serviceException.getMessage());
                        return;
                    }
                }
                // Reached when retries are used up or the error cannot be retried; a client
                // exception takes precedence when both exceptions are present.
                if (callback != null) {
                    if (clientException != null) {
                        callback.onFailure("uploadFailed failed by client!", clientException);
                    } else {
                        callback.onFailure("uploadFailed failed by service!", serviceException);
                    }
                }
            }
        });
    }

    private static void reportProgress(UploadCallback callback, long progress, long max) {
        if (callback != null) {
            callback.onProgress(progress, max);
        }
    }

    /**
     * 单例
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call through class
         * initialization, which the JVM performs only once, even across threads.
         */
        private static CosUploader INSTANCE = new CosUploader();
    }

}
