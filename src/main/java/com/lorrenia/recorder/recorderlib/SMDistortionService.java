/*
 * Turns the distortion tool's parcelled takes into report results, on the IntentService worker
 * thread. It builds one request from the two mode extras and waits for the report call to finish
 * before the intent counts as handled. A failed report is only logged, so the service ends
 * normally either way.
 */
package com.lorrenia.recorder.recorderlib;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lorrenia.recorder.recorderlib.bean.DistortionRequestBean;
import com.lorrenia.recorder.recorderlib.bean.DistortionResultInfo;
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the distortion tool's outcome to the server (ApiService.reportDistortion, off the main
 * thread): the extras that SMDistortionToolActivity gives, the original mode, the clear mode and
 * each mode's best take.
 */
public class SMDistortionService extends IntentService {

    private static final String TAG = "SMDistortionService";

    public SMDistortionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // With no intent there is nothing to report.
        if (intent == null) {
            return;
        }
        List<DistortionResultInfo> infos = intent.getParcelableArrayListExtra("key_debuged_results");
        List<DistortionRequestBean.Result> results = new ArrayList<>();
        // A missing list still sends a report, with an empty results list.
        if (infos != null) {
            for (DistortionResultInfo info : infos) {
                results.add(new DistortionRequestBean.Result(info.getMode(), info.getFileQuality(), info.getStartTimeMs()));
            }
        }
        // Missing extras fall back to 1 for the original mode and -1 (no clear mode) for the clear
        // mode.
        DistortionRequestBean request = new DistortionRequestBean(intent.getIntExtra("key_original_mode", 1),
                intent.getIntExtra("key_not_distortion_mode", -1), results);
        try {
            // blockingFirst holds this worker thread until the first answer arrives, so the intent
            // is not finished before the report is sent.
            RecorderHttpClient.getInstance().reportDistortion(request).blockingFirst();
        } catch (RuntimeException e) {
            Log.w(TAG, "the distortion report failed", e);
        }
    }
}
