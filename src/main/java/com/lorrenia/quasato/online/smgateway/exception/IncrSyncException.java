package com.lorrenia.quasato.online.smgateway.exception;

/**
 * An incremental sync answer that the syncer can't apply (wrong, empty or outdated version).
 */
public class IncrSyncException extends Exception {
    public IncrSyncException(String message) {
        super(message);
    }
}
