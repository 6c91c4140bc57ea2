/*
 * Supplies the SMCompressController for a compress case id. It first asks SMCompressController for
 * an existing controller, and only if there is none rebuilds one from the compress JSON stored on
 * the RecordingEntry that RecordingManager returns. A malformed JSON is reported to
 * RecordStatsReporter rather than thrown, so callers must handle a null result.
 */
package com.lorrenia.recorder.recorderlib;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter;
import com.lorrenia.recorderinterfacelib.BaseCompressControllerProvider;
import com.lorrenia.quasato.RecordingEntry;
import com.lorrenia.quasato.controller.SMCompressController;
import com.lorrenia.quasato.general.manager.RecordingManager;

public class CompressControllerProvider extends BaseCompressControllerProvider {
    public final static String TAG = CompressControllerProvider.class.getName();

    /**
     * The recording id and this class's TAG are passed to the base provider.
     */
    public CompressControllerProvider(long recordingId) {
        super(TAG, recordingId);
    }

    @Override
    public SMCompressController getCompressController(long compressCaseId) {
        //根据recordingId获取到对应的RecordingEntry，如果RecordingEntry为空或者RecordingEntry中的compressJson为空，则返回内部逻辑创建的compressController
        //否则传入RecordingEntry中的compressJson
        SMCompressController compressController = SMCompressController.getController(compressCaseId);
        // An existing controller from getController always takes priority; the stored JSON is not
        // read in that case.
        if (compressController == null) {
            RecordingEntry entry = RecordingManager.getInstance().getCompressEntry(compressCaseId);
            if (entry != null && !TextUtils.isEmpty(entry.getCompressJson())) {
                try {
                    compressController = SMCompressController.fromJson(entry.getCompressJson());
                } catch (JsonSyntaxException e) {
                    // The report carries both the parser error and the raw JSON so the bad payload
                    // can be inspected. compressController stays null after this.
                    String jsonErrorString = e.toString() + "<===>json error<===>" + entry.getCompressJson();
                    RecordStatsReporter.report(TAG, jsonErrorString);
                }

            }
        }
        // Null when no controller exists and either no entry or JSON is stored or the JSON failed
        // to parse.
        return compressController;
    }
}
