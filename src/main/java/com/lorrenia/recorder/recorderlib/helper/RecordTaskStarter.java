/*
 * Starts compressing the recording with the given id on AsyncTask's shared thread pool. When
 * compression completes, it posts a LongHolder carrying that id on RxBus as a sticky event. The
 * start, progress and time callbacks do nothing, and the compressed file's path is not passed on.
 */
package com.lorrenia.recorder.recorderlib.helper;

import android.os.AsyncTask;

import com.lorrenia.recorder.recorderlib.CompressControllerProvider;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.recorderinterfacelib.CompressTask;
import com.lorrenia.quasato.general.event.LongHolder;

public class RecordTaskStarter {

    public static void startRecordTask(long recordId) {
        CompressControllerProvider manager = new CompressControllerProvider(recordId);
        manager.setCallback(new CompressTask.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onTimeUpdate(long time) {

            }

            @Override
            public void onComplete(String path) {
                // Only the record id is posted, so subscribers must look up the result by id.
                RxBus.getInstance().postSticky(new LongHolder(recordId));
            }
        });
        // The executor is passed explicitly so the task runs on the thread pool rather than
        // AsyncTask's default serial executor.
        manager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{recordId});
    }

}
