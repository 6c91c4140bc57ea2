/*
 * Recording contract: start, pause, resume and stop, switch filter or camera, and release
 * resources.
 */
package com.lorrenia.quasato.video;

public interface VideoRecorder{
    public void startRecord();
    public void pauseRecord();
    public void resumeRecord();
    public void stopRecord();
    public void switchFilter(int filter_id);
    public void switchCamera();
    public void release();
}
