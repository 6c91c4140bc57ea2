package com.lorrenia.quasato.publish.upload;

/**
 * One publish of a recording: id is the recording's local id, recordingId the server's; state
 * and progress are what UploadManager last heard from the publishing service.
 */
public class UploadTask {
    public long id;
    public String userId;
    public int type;
    public String recordingId;
    public UploadState state;
    public String cover;
    public int progress;
    /** The server's id of the picture that a picture post sent. */
    public String pictureId;
    /** Set when the user chose to keep the upload going while sharing it (the share pages' upload tracker). */
    public boolean locked;

    public UploadTask(long id, String userId, int type, String recordingId, UploadState state, String cover) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.recordingId = recordingId;
        this.state = state;
        this.cover = cover;
    }

    public boolean isFinished() {
        return state != null && state.isFinished();
    }
}
