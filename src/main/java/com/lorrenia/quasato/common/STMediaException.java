package com.lorrenia.quasato.common;

/** A failure of the media publish job (getting upload addresses, uploading), as it is reported. */
public class STMediaException extends Exception {

    public STMediaException(String message) {
        super(message);
    }

    public STMediaException(String message, Throwable cause) {
        super(message, cause);
    }
}
