/*
 * Holds the settings for preparing one source audio file before recording: whether to decrypt,
 * decode and resample it, whether to keep each step's intermediate file, where each step's output
 * goes, and the target sample rate. A caller starts from build() and chains the setters, each of
 * which changes this same instance and returns it. Only the three output paths can be read back.
 */
package com.lorrenia.quasato.audio;

/**
 * What to do with one accompaniment or guide file before recording: decrypt, decode, resample,
 * and where each step's output goes. Built with {@link #build()} and chained setters.
 */
public class SMProcessParams {

    /**
     * The file that the first enabled step reads; null until setSrcFilePath is called.
     */
    private String srcFilePath;
    private boolean needDecrypt;
    private boolean needSaveDecryptedFile;
    private String outDecryptedFilePath;
    private boolean needDecode;
    private boolean needSaveDecodeFile;
    private String outDecodedFilePath;
    private boolean needResample;
    private boolean needSaveResampleFile;
    private int resamplerate;
    private String outResampledFilePath;

    /**
     * A fresh instance has every flag false, every path null and a resample rate of 0, so any step
     * that is not switched on stays off.
     */
    public static SMProcessParams build() {
        return new SMProcessParams();
    }

    public SMProcessParams setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
        return this;
    }

    public SMProcessParams setNeedDecrypt(boolean needDecrypt) {
        this.needDecrypt = needDecrypt;
        return this;
    }

    public SMProcessParams setNeedSaveDecryptedFile(boolean needSaveDecryptedFile) {
        this.needSaveDecryptedFile = needSaveDecryptedFile;
        return this;
    }

    public SMProcessParams setOutDecryptedFilePath(String outDecryptedFilePath) {
        this.outDecryptedFilePath = outDecryptedFilePath;
        return this;
    }

    public SMProcessParams setNeedDecode(boolean needDecode) {
        this.needDecode = needDecode;
        return this;
    }

    public SMProcessParams setNeedSaveDecodeFile(boolean needSaveDecodeFile) {
        this.needSaveDecodeFile = needSaveDecodeFile;
        return this;
    }

    public SMProcessParams setOutDecodedFilePath(String outDecodedFilePath) {
        this.outDecodedFilePath = outDecodedFilePath;
        return this;
    }

    /**
     * Turning resampling on does not set a rate: resamplerate stays 0 unless setResamplerate is
     * also called.
     */
    public SMProcessParams setNeedResample(boolean needResample) {
        this.needResample = needResample;
        return this;
    }

    public SMProcessParams setNeedSaveResampleFile(boolean needSaveResampleFile) {
        this.needSaveResampleFile = needSaveResampleFile;
        return this;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public SMProcessParams setResamplerate(int resamplerate) {
        this.resamplerate = resamplerate;
        return this;
    }

    public SMProcessParams setOutResampledFilePath(String outResampledFilePath) {
        this.outResampledFilePath = outResampledFilePath;
        return this;
    }

    /**
     * Returns null if setOutDecryptedFilePath was never called, even when decryption is switched
     * on; the two other output getters behave the same way.
     */
    public String getOutDecryptedFilePath() {
        return outDecryptedFilePath;
    }

    public String getOutDecodedFilePath() {
        return outDecodedFilePath;
    }

    public String getOutResampledFilePath() {
        return outResampledFilePath;
    }
}
