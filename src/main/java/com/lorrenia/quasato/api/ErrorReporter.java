/*
 * Sends error reports to the server. Callers pass a code, an optional message and an optional
 * params map, which is flattened to a JSON string and wrapped in SMReportEntity. The report is
 * posted through the app's API client only when AppConfig.errorReportEnabled is set. A lazily
 * created singleton holds the client, taken from the application component when the instance is
 * first built.
 */
package com.lorrenia.quasato.api;

import com.lorrenia.framework.utils.ext.RxExtKt;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.general.config.AppConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计错误信息
 *
 */

public final class ErrorReporter {

    private static final String TAG = ErrorReporter.class.getSimpleName();
    private static ErrorReporter instance;

    /**
     * The API client used to post reports.
     */
    private QuasatoApiClient serializer;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    private ErrorReporter() {
        if (serializer == null) {
            serializer = QuasaToApplication.getAppComponent().getApiClient();
        }
    }

    public void reportError(String errorCode) {
        // Chains through reportErrorWithParams to reportErrorDetail with an empty message and no
        // params.
        reportErrorWithParams(errorCode, null);
    }

    public void reportErrorWithParams(String errorCode, Map params) {
        reportErrorDetail(errorCode, "", params);
    }

    public void reportErrorDetail(String errorCode, String errorMsg, Map params) {
        StringBuffer paramsBuffer = new StringBuffer();
        // A null or empty map gives an empty params string, not "{}".
        if (params != null && !params.keySet().isEmpty()) {
            JSONObject jsonObject = new JSONObject(params);
            paramsBuffer.append(jsonObject.toString());
        }
        sendReport(errorCode, errorMsg, paramsBuffer.toString());
    }

    public void sendReport(String errorCode, String errorMsg, String params) {
        if (AppConfig.errorReportEnabled) {
            Logger2.info(TAG, TAG
                    + " errorCode:" + errorCode
                    + ", errorMsg:" + errorMsg
                    + ", params:" + params);
            // Errors from the request are ignored, so a failed report is dropped and never reaches
            // the caller.
            RxExtKt.subscribeIgnoringErrors(serializer.reportError(new SMReportEntity(
                    errorCode,
                    errorMsg,
                    params
            )));
        }
    }
}
