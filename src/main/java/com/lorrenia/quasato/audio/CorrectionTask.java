package com.lorrenia.quasato.audio;

/**
 * A running audio job (mixing, encoding, correcting) that its owner can cancel.
 */
public interface CorrectionTask {
    void cancel();
}
