/*
 * Callbacks through which CosUploader reports upload progress, the access URL on success, and
 * failures.
 */
package com.lorrenia.quasato.publish.upload.cos;

/**
 * 上传回调
 */
public interface UploadCallback {
    void onProgress(long progress, long max);

    void onSuccess(String path);

    void onFailure(String clientExcepionMsg, Exception clientException);
}
