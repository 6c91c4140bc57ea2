/*
 * Receives upload events keyed by task id. MultipartFileUploader calls these hooks for received
 * URLs, per-part success, failure and progress, whole-file completion or incomplete parts, and the
 * outcome of the merge request.
 */
package com.lorrenia.quasato.publish.draft;

import java.util.Map;

public interface UploadCallback {
    public void onUrlsReceived(long id, String uploadId, Map<String, String> urls);

    public void onPartUploaded(long id, String key);

    public void onComplete(long id, long timestamp2Report);

    public void onError(long id, String errInfo);

    public void onRequestFailed(long id, String errCode, String errInfo);

    public void onIncompleteParts(long id, String filePaths, long timestamp2Report);

    public void onNotified(long id, String url);

    public void onNotifyFailed(long id, String errcode);

    public void onProgress2(long id, int progress);

    public void onPartFailed(long id, String key, String failedLocalPath);
}
