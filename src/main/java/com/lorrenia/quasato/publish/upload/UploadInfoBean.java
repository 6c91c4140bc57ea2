package com.lorrenia.quasato.publish.upload;

/**
 * Where a recording's files go on the storage server, kept with the recording (as JSON) so that
 * an interrupted upload resumes into the same place: the recording's and the original's remote
 * paths, the cache header of the video, and the multipart upload's id.
 */
public class UploadInfoBean {
    private int uploadType;
    private String recordingRemotePath;
    private String originRemotePath;
    private String recordingCacheControl;
    private boolean useCosTransferManager;
    private String uploadId;

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public String getRecordingRemotePath() {
        return recordingRemotePath;
    }

    public void setRecordingRemotePath(String recordingRemotePath) {
        this.recordingRemotePath = recordingRemotePath;
    }

    public String getOriginRemotePath() {
        return originRemotePath;
    }

    public void setOriginRemotePath(String originRemotePath) {
        this.originRemotePath = originRemotePath;
    }

    public String getRecordingCacheControl() {
        return recordingCacheControl;
    }

    public void setRecordingCacheControl(String recordingCacheControl) {
        this.recordingCacheControl = recordingCacheControl;
    }

    public boolean isUseCosTransferManager() {
        return useCosTransferManager;
    }

    public void setUseCosTransferManager(boolean useCosTransferManager) {
        this.useCosTransferManager = useCosTransferManager;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
