package com.lorrenia.quasato.general.latency;

import android.util.Log;

import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.general.bean.LatencyResponse;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.recorder.recorderlib.bean.ReportLatencyRequest;
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient;

import io.reactivex.Observable;

/**
 * Tells the server the audio set-up that recording uses now (AudioInfoProvider's mode, say the one
 * that the distortion tool chose) with the latency known for it, so that the server can give the
 * latency of that set-up (the report at /android/report/latency).
 */
public class LatencyInfoManager {

    private static final String TAG = "LatencyInfoManager";
    private static final LatencyInfoManager INSTANCE = new LatencyInfoManager();

    private LatencyInfoManager() {
    }

    public static LatencyInfoManager getInstance() {
        return INSTANCE;
    }

    /** Reports the current audio set-up; the answer comes when the server took it. */
    public Observable<LatencyResponse> uploadAudioInfo() {
        SystemAudioInfo info = AudioInfoProvider.getAudioInfo();
        RecordDataUtils settings = RecordDataUtils.getInstance();
        ReportLatencyRequest request = new ReportLatencyRequest(null, null, info.getSampleRate(),
                info.getChannelCount(), settings.getAudioStreamType(), (int) settings.getDefaultLatency(),
                info.getBufferSize(), AudioInfoProvider.getInstance().getDefaultAdaptationType(),
                settings.isUserAdjustedLatency());
        return RecorderHttpClient.Companion.getInstance().reportLatency(request).map(response -> new LatencyResponse());
    }

    /** The report failed: recording keeps the latency known before. */
    public void handleRequestFailed() {
        Log.w(TAG, "the audio info report failed; the known latency stays");
    }
}
