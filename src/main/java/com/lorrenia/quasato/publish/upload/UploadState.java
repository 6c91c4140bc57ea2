package com.lorrenia.quasato.publish.upload;

/**
 * Where a recording's publish stands: saved (composed) on the device first, then uploaded and
 * published.
 */
public enum UploadState {
    STATE_INIT,
    STATE_SAVING,
    STATE_SAVE_SUCCESS,
    STATE_SAVE_FAILED,
    STATE_PUBLISHING,
    STATE_PUBLISH_SUCCESS,
    STATE_PUBLISH_FAILED;

    public boolean isSuccess() {
        return this == STATE_PUBLISH_SUCCESS;
    }

    public boolean isSaveFailed() {
        return this == STATE_SAVE_FAILED;
    }

    public boolean isPublishFailed() {
        return this == STATE_PUBLISH_FAILED;
    }

    /** Nothing more will happen to the task by itself. */
    public boolean isFinished() {
        return this == STATE_PUBLISH_SUCCESS || this == STATE_SAVE_FAILED || this == STATE_PUBLISH_FAILED;
    }
}
