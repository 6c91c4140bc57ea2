/*
 * Carries the result of a request: id, message and flag come from the constructor. detail,
 * subtitle and statusCode are public and set afterwards, so statusCode stays 0 until assigned, and
 * the checks below all return false until then.
 */
package com.lorrenia.quasato.general.event;

public class ApiResponse {
    public String detail;
    public String subtitle;
    public int statusCode;

    private String message;
    private boolean flag;
    public long id;

    public boolean isFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public ApiResponse(long id, String message, boolean flag) {
        this.message = message;
        this.flag = flag;
        this.id = id;
    }

    public boolean isRateLimited() {
        return statusCode == 429;
    }

    public boolean isErrorCode6007() {
        return statusCode == 6007;
    }

    public boolean isErrorCode6006() {
        return statusCode == 6006;
    }
}
