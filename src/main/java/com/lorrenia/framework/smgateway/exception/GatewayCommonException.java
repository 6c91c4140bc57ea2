package com.lorrenia.framework.smgateway.exception;

/**
 * A gateway failure reported as caught: its message names the step that failed (e.g.
 * "socket_read"), with the underlying error as cause where there is one.
 */
public class GatewayCommonException extends Exception {

    public GatewayCommonException(String message) {
        super(message);
    }

    public GatewayCommonException(String message, Throwable cause) {
        super(message, cause);
    }
}
