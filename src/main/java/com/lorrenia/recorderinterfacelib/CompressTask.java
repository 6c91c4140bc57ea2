package com.lorrenia.recorderinterfacelib;

import android.os.AsyncTask;

/**
 * Composes one recording in the background (its id is the task's argument) and tells its
 * callback of the start, the progress and the composed file.
 */
public abstract class CompressTask extends AsyncTask<Long, Integer, String> {

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onTimeUpdate(long time);

        void onComplete(String path);
    }

    protected Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null && values.length > 0) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (callback != null) {
            callback.onComplete(path);
        }
    }
}
