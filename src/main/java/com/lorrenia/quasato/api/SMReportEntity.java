/*
 * Holds one error report for Gson serialization. The SerializedName annotations map the fields to
 * error_code, error_msg and params. In ErrorReporter, params is already a JSON string.
 */
package com.lorrenia.quasato.api;

import com.google.gson.annotations.SerializedName;

/**
 *
 * json字段entity
 */

public class SMReportEntity {

    @SerializedName("error_code")
    public String errorCode;
    @SerializedName("error_msg")
    public String errorMsg;
    @SerializedName("params")
    public String params;

    public SMReportEntity(
            String errorCode,
            String errorMsg,
            String params) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.params = params;
    }

    @Override
    public String toString() {
        // Builds a one-line form such as "SMReportEntity, errorCode:E1, errorMsg:, params:".
        return new StringBuffer()
                .append("SMReportEntity")
                .append(", errorCode:").append(errorCode)
                .append(", errorMsg:").append(errorMsg)
                .append(", params:").append(params).toString();
    }
}
