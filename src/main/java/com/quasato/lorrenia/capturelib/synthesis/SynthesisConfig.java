/*
 * Holds the mutable settings for one synthesis run, filled through setters and read by
 * CaptureSynthesizer and BgmSynthesizer. Besides the paths, duration and audio models, it answers
 * three questions: whether any audio file exists, whether a vocal recording was made, and whether
 * the video should be cropped for lyric rendering. videoPath is also written back during the run
 * once a lyric video has been rendered.
 */
package com.quasato.lorrenia.capturelib.synthesis;

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel;
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel;

import java.io.File;

public class SynthesisConfig {

    /**
     * Holds the intermediate files: bgm_mixer.wav, vocal.m4a and the lyric video are all created
     * here.
     */
    private String workDir;
    private String videoPath;
    private String outputPath;
    private boolean hasVocalRecording;
    private long durationMs;
    private CaptureAudioModel accompanyModel;
    private CaptureAudioModel vocalModel;
    private CaptureGroupModel groupModel;
    private boolean keepOriginalAudio;

    private boolean allowCropping;
    private int videoWidth;
    private int videoHeight;

    public String getWorkDir() {
        return workDir;
    }

    public void setWorkDir(String workDir) {
        this.workDir = workDir;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public boolean hasVocalRecording() {
        return hasVocalRecording;
    }

    public void setHasVocalRecording(boolean hasVocalRecording) {
        this.hasVocalRecording = hasVocalRecording;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public CaptureAudioModel getAccompanyModel() {
        return accompanyModel;
    }

    public void setAccompanyModel(CaptureAudioModel accompanyModel) {
        this.accompanyModel = accompanyModel;
    }

    public CaptureAudioModel getVocalModel() {
        return vocalModel;
    }

    public void setVocalModel(CaptureAudioModel vocalModel) {
        this.vocalModel = vocalModel;
    }

    public CaptureGroupModel getGroupModel() {
        return groupModel;
    }

    public void setGroupModel(CaptureGroupModel groupModel) {
        this.groupModel = groupModel;
    }

    public boolean hasValidAudio(){
        // True if either the accompaniment or the vocal model has a non-null path to an existing
        // file. Unlike the check in BgmSynthesizer, it does not look at whether the model is
        // selected.
        return !isAudioMissing(accompanyModel) || !isAudioMissing(vocalModel);
    }

    private boolean isAudioMissing(CaptureAudioModel model){
        return model == null || model.getPath() == null || !new File(model.getPath()).exists();
    }

    public boolean isKeepOriginalAudio() {
        return keepOriginalAudio;
    }

    public void setKeepOriginalAudio(boolean keepOriginalAudio) {
        this.keepOriginalAudio = keepOriginalAudio;
    }

    public boolean shouldCropVideo(){
        // The ratio is height over width, so a 720×1440 video gives 2.0 and passes, while a
        // 1024×768 video gives 0.75 and fails. Cropping must also be allowed.
        float ratio = (float) getVideoHeight() / getVideoWidth();
        // 16:9 or taller
        return allowCropping && ratio >= 1.7777778F;
    }

    public void setAllowCropping(boolean allowCropping) {
        this.allowCropping = allowCropping;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
