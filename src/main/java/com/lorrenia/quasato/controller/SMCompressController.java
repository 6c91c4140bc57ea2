package com.lorrenia.quasato.controller;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The composing job of one recording (keyed by its publish id): the recorded voice and the file
 * that composing writes. The recorder hands it over (and saves it as JSON, so that a publish after
 * a restart finds it again); the publish job composes the file before uploading it. Mixing the
 * voice with the accompaniment (and the video) is the work of the native media engine, which is not
 * in this build: compose succeeds only when the composed file is already there.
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

    private transient ProgressListener progressListener;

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

    /** The composed file, when it is there; otherwise why it can't be made here. */
    public ComposeResult compose() {
        if (!TextUtils.isEmpty(outputPath) && new File(outputPath).isFile()) {
            if (progressListener != null) {
                progressListener.onProgress(100);
            }
            return ComposeResult.success(outputPath);
        }
        return ComposeResult.failure("the media engine that composes recordings is not in this build");
    }
}
