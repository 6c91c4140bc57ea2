/*
 * Collects the outcome of preparing an instrumental track and an optional guide track: a success
 * flag, an error message and the output file paths for each. ProcessTask fills one instance while
 * it works and returns it from process. The error messages have setters but no getters, so they
 * can only be read through toString.
 */
package com.lorrenia.quasato.general.recorder.effect;

public class ProcessResponse {
    /**
     * Defaults to false, so a response returned before processing starts reports failure.
     */
    private boolean instrumentalSuccess;
    private String instrumentalErrorMessage;
    /**
     * Only the instrumental has a decrypted path; the guide side has no such field.
     */
    private String decryptedInstrumentalPath;
    private String decodedInstrumentalPath;
    private String resampledInstrumentalPath;

    /**
     * Stays false when the guide is absent and skipped, because ProcessTask only sets it after
     * handling a guide file.
     */
    private boolean guideSuccess;
    private String guideErrorMessage;
    private String decodedGuidePath;
    private String resampledGuidePath;

    public ProcessResponse() {
    }

    public boolean isInstrumentalSuccess() {
        return instrumentalSuccess;
    }

    public void setInstrumentalSuccess(boolean instrumentalSuccess) {
        this.instrumentalSuccess = instrumentalSuccess;
    }

    public void setInstrumentalErrorMessage(String instrumentalErrorMessage) {
        this.instrumentalErrorMessage = instrumentalErrorMessage;
    }

    public String getDecryptedInstrumentalPath() {
        return decryptedInstrumentalPath;
    }

    public void setDecryptedInstrumentalPath(String decryptedInstrumentalPath) {
        this.decryptedInstrumentalPath = decryptedInstrumentalPath;
    }

    public String getDecodedInstrumentalPath() {
        return decodedInstrumentalPath;
    }

    public void setDecodedInstrumentalPath(String decodedInstrumentalPath) {
        this.decodedInstrumentalPath = decodedInstrumentalPath;
    }

    public String getResampledInstrumentalPath() {
        return resampledInstrumentalPath;
    }

    public void setResampledInstrumentalPath(String resampledInstrumentalPath) {
        this.resampledInstrumentalPath = resampledInstrumentalPath;
    }

    public String getDecodedGuidePath() {
        return decodedGuidePath;
    }

    public void setDecodedGuidePath(String decodedGuidePath) {
        this.decodedGuidePath = decodedGuidePath;
    }

    public String getResampledGuidePath() {
        return resampledGuidePath;
    }

    public void setResampledGuidePath(String resampledGuidePath) {
        this.resampledGuidePath = resampledGuidePath;
    }

    public boolean isGuideSuccess() {
        return guideSuccess;
    }

    public void setGuideSuccess(boolean guideSuccess) {
        this.guideSuccess = guideSuccess;
    }

    public void setGuideErrorMessage(String guideErrorMessage) {
        this.guideErrorMessage = guideErrorMessage;
    }

    @Override
    public String toString() {
        // The labels here differ from the field names and carry their own class prefix, so log
        // searches must use these labels.
        return "SMAudioFileProcessResponse{" +
                "isInstrumentalSuccess=" + instrumentalSuccess +
                ", errMsgOfInstrumental='" + instrumentalErrorMessage + '\'' +
                ", isGuideSuccess=" + guideSuccess +
                ", errMsgOfGuide='" + guideErrorMessage + '\'' +
                ", decryptInstrumentalPath='" + decryptedInstrumentalPath + '\'' +
                ", decodedInstrumentalPath='" + decodedInstrumentalPath + '\'' +
                ", dstResampledInstrumentalPath='" + resampledInstrumentalPath + '\'' +
                ", decodedGuidePath='" + decodedGuidePath + '\'' +
                ", dstResampledGuidePath='" + resampledGuidePath + '\'' +
                '}';
    }
}
