package com.lorrenia.quasato.controller;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.audio.parms.RecordEntry;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The composing job of one recording (keyed by its publish id): the recorded voice and the file
 * that composing writes. The recorder hands it over (and saves it as JSON, so that a publish after
 * a restart finds it again); the publish job composes the file before uploading it. Mixing the
 * voice with the accompaniment (and the video) is the work of the native media engine, which is not
 * in this build: its plain stand-in here mixes nothing, so the composed file is the recorded voice
 * as it is.
 */
public class SMCompressController {

    /** Told how far composing has got (0-100). */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    private static final Map<Long, SMCompressController> CONTROLLERS = new ConcurrentHashMap<>();

    @SerializedName("id")
    private long id;

    @SerializedName("task_id")
    private long taskId = -1;

    @SerializedName("voice_path")
    private String voicePath;

    @SerializedName("output_path")
    private String outputPath;

    /** The parameters the recording was made with. */
    @SerializedName("record_entry")
    private RecordEntry recordEntry;

    /** Kept as a draft (true) rather than composed for publishing. */
    @SerializedName("draft")
    private boolean draft;

    private transient ProgressListener progressListener;

    public SMCompressController() {
    }

    /** The composing job of a take with these parameters; its voice is the entry's vocal source. */
    public SMCompressController(RecordEntry recordEntry, boolean draft) {
        this.recordEntry = recordEntry;
        this.draft = draft;
        if (recordEntry != null && recordEntry.getVocalParam() != null) {
            this.voicePath = recordEntry.getVocalParam().getPath();
        }
    }

    /** The parameters the recording was made with. */
    public RecordEntry getRecordEntry() {
        return recordEntry;
    }

    /** Keys the job by the recording's local id, under which this process then holds it. */
    public void setRecordingId(long id) {
        this.id = id;
        CONTROLLERS.put(id, this);
    }

    /** The controller of the recording with this publish id that this process holds, or null. */
    public static SMCompressController get(long id) {
        return CONTROLLERS.get(id);
    }

    public static SMCompressController getController(long id) {
        return get(id);
    }

    /** A controller saved as JSON; it is held again under its id. */
    public static SMCompressController fromJson(String json) {
        SMCompressController controller = new Gson().fromJson(json, SMCompressController.class);
        if (controller != null) {
            CONTROLLERS.put(controller.id, controller);
        }
        return controller;
    }

    public String getVoicePath() {
        return voicePath;
    }

    /** The compose task now running for it (-1: none). */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /** The composed file (the recorded voice, unmixed), when it is there; otherwise why it isn't. */
    public ComposeResult compose() {
        if (TextUtils.isEmpty(outputPath) && !TextUtils.isEmpty(voicePath) && new File(voicePath).isFile()) {
            outputPath = voicePath;
        }
        if (!TextUtils.isEmpty(outputPath) && new File(outputPath).isFile()) {
            if (progressListener != null) {
                progressListener.onProgress(100);
            }
            return ComposeResult.success(outputPath);
        }
        return ComposeResult.failure("the recorded voice is not there");
    }
}
