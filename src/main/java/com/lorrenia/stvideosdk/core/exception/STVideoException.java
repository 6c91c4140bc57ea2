/*
 * Checked exception carrying a numeric error code and a separate message; constructors without a
 * code use -1. The message goes only to errMsg, while the superclass is built from the cause, so
 * getMessage gives the cause's toString, or null when there is no cause.
 */
package com.lorrenia.stvideosdk.core.exception;

public class STVideoException extends Exception {

    protected int errCode;
    protected String errMsg;

    public STVideoException(String msg) {
        this(-1, msg, null);
    }

    public STVideoException(String msg, Throwable e) {
        this(-1, msg, e);
    }

    public STVideoException(int error, String msg) {
        this(error, msg, null);
    }

    public STVideoException(int error, String msg, Throwable e) {
        super(e);
        errCode = error;
        errMsg = msg;
    }

    /**
     * 返回 Exception 的错误码
     */
    public int getErrCode() {
        return errCode;
    }

    /**
     * Prints the fixed STVideoException name even for subclasses, followed by the code and
     * message.
     */
    public String toString() {
        return "STVideoException{" +
            "errCode=" + errCode +
            ", errMsg='" + errMsg + '\'' +
            '}';
    }

}
