/*
 * Face-engine subtype of STVideoException that always carries an explicit error code.
 */
package com.lorrenia.stvideosdk.core.exception;

public class STFaceEngineException extends STVideoException {

    public STFaceEngineException(int error, String msg) {
        super(error, msg);
    }
}
