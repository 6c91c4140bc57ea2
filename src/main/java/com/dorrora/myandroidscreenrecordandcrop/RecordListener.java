/*
 * Callbacks for a recording's failure or success, with its time, and for duration changes.
 */
package com.dorrora.myandroidscreenrecordandcrop;

public interface RecordListener {
    void onRecordFailed(Throwable e, long recordTime);
    void onRecordSuccess(String path, long recordTime);
    void onRecordedDurationChanged(int duration);
}
