/*
 * Checked exception carrying an integer code and a message. The superclass message reads
 * "ErrorCode: 3, ErrorMsg: x", while toString gives the SMMediaException{...} form, so getMessage
 * and toString differ.
 */
package com.lorrenia.quasato.common;

public class SMMediaException extends Exception {
    protected int errCode;
    protected String errMsg;
    
    public SMMediaException(int errCode, String errMsg) {
        // Delegates with a null cause.
        this(errCode, errMsg, null);
    }
    
    public SMMediaException(int errCode, String errMsg, Throwable throwable) {
        super("ErrorCode: " + errCode + ", ErrorMsg: " + errMsg, throwable);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
    
    public int getErrCode() {
        return errCode;
    }
    
    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "SMMediaException{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
