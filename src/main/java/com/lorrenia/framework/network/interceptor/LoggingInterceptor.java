/*
 * Times each request through the rest of the chain and reports it. It reads the control headers
 * OpApiName, OpResSize and OpAutoRetry from the request, then records the status code or
 * exception, the protocol, the server time from x-request-time and the retry count from the
 * response. In a finally block it sends these to EventLogger.logApiRequest when reporting is
 * allowed, printing details in debug mode. Exceptions are rethrown after being recorded.
 */
package com.lorrenia.framework.network.interceptor;

import android.text.TextUtils;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 请求拦截器，打印请求耗时并统一上报.
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        long startTime = System.currentTimeMillis();
        Request request = chain.request();
        // for error report
        HttpUrl url = null;
        if (request != null) {
            url = request.url();
        }
        String apiName = "";
        long resSize = -1;
        String host = "";
        String params = "";
        boolean autoRetry = false;
        if (request != null) {
            try {
                // Boolean.valueOf returns false for a missing header or any text other than "true"
                // in any letter case.
                autoRetry = Boolean.valueOf(request.header("OpAutoRetry"));
            } catch (Exception e) {
            }
        }

        if (url != null) {
            host = url.host();
            params = url.query();
            // May be null when the header is missing; later checks use TextUtils.isEmpty, which
            // treats null as empty.
            apiName = request.header("OpApiName");
            String resSizeStr = request.header("OpResSize");
            if (!TextUtils.isEmpty(resSizeStr)) {
                try {
                    // An unparsable size leaves resSize at -1.
                    resSize = Long.parseLong(resSizeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 通过调用 chain.connection() 来获取client连接对象
        chain.connection();

        Response response = null;
        String errorMessage = "";
        String errorCode = "deadbeaf";
        String logProtocol = "";
        long logRtt = -1;
        int retryTime = 0;
        try {
            response = chain.proceed(request);
            if (response != null) {
                errorCode = "" + response.code();
                try {
                    logProtocol = response.protocol().name();
                    Logger.debug("LogProtocol: " + logProtocol);
                    float rtt = Float.parseFloat(response.header("x-request-time"));
                    // x-request-time is read as seconds and stored as milliseconds, e.g. "0.125"
                    // gives 125.
                    logRtt = (long) (rtt * 1000);
                    Logger.debug(request.url().host() + " " + response.protocol().name() + " LogRTT: " + logRtt);
                    // Reached only if x-request-time parsed; a missing value throws first, leaving
                    // retryTime at 0 even when the response carries OpAutoRetry.
                    retryTime = Integer.parseInt(response.header("OpAutoRetry", "0"));
                } catch (Exception ignored) {
                    // 响应头缺失或格式不对时不影响请求结果
                }
            }
        } catch (Exception e) {
            // On failure errorCode becomes the exception's class name, e.g.
            // java.net.SocketTimeoutException, instead of an HTTP status.
            retryTime = autoRetry ? 3 : 0;
            errorCode = e.getClass().getName();
            errorMessage = e.getMessage();
            // Rethrown so callers still see the failure; the finally block reports it first.
            throw e;
        } finally {
            long endTime = System.currentTimeMillis();
            // Covers everything after this interceptor, including later interceptors; startTime /
            // 1000 is passed as seconds.
            long totalLatencyMS = endTime - startTime;
            if (response != null) {
                Logger.debug("LogTotalCost: " + totalLatencyMS);
                Logger.debug("response:::" + GsonUtils.getGson().toJson(response.headers().toMultimap()));
            }
            // Reports when shouldLog allows it, or when API logging is on and the request named
            // its API.
            if (shouldLog(false)
                    || (AppRouter.isApiLoggingEnabled()
                    && !TextUtils.isEmpty(apiName))) {
                if (AppConfig.INSTANCE.isDebugMode()) {
                    // Locks this instance so the lines printed for concurrent requests sharing it
                    // do not interleave.
                    synchronized (this) {
                        if (!TextUtils.isEmpty(apiName)) {
                            Logger2.debug("LoggingInterceptor", "Start request ...");
                            Logger2.debug("LoggingInterceptor", "  " + url);
                            Logger2.debug("LoggingInterceptor", "  api name:" + apiName);
                            Logger2.debug("LoggingInterceptor", "  host:" + host);
                            Logger2.debug("LoggingInterceptor", "  params:" + params);
                            Logger2.debug("LoggingInterceptor", "  response total time:" + totalLatencyMS);
                            Logger2.debug("LoggingInterceptor", "  Response cod:" + errorCode);
                            Logger2.debug("LoggingInterceptor", "  Resource size:" + resSize);
                            Logger2.debug("LoggingInterceptor", "  Retry count:" + retryTime);
                        }
                    }
                }
                EventLogger.getInstance().logApiRequest(apiName, host, params, startTime / 1000, totalLatencyMS, errorCode, resSize, retryTime, errorMessage, logProtocol, logRtt);
            }
        }

        return response;
    }

    /**
     * 是否支持日志上传
     */
    private boolean shouldLog(boolean loginRequired) {
        // Returns true only when the argument is true and the remote flag allow_report_api_log is
        // set.
        return loginRequired && RemoteConfigManager.INSTANCE.getConfig()
                .getBoolean("allow_report_api_log");
    }

}
