/*
 * Base RxJava observer that turns each failed API call into one of three outcomes. I/O problems go
 * to onNetworkError, and server or unknown errors go to showError with a code and message. The
 * third outcome is silence, when a registered CodeMatcher claims the error code. HTTP error bodies
 * are parsed with Gson into ErrorMessageBean before matching. onFinish runs once after each error
 * path and on completion. Some cases are also reported through AppRouter.reportError or Bugly,
 * with the current page and URL history attached.
 */
package com.lorrenia.framework.network.kit;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.network.interceptor.ErrorResponseInterceptor;
import com.lorrenia.framework.network.model.ApiException;
import com.lorrenia.framework.network.model.ErrorMessageBean;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.BaseObserver;

import io.reactivex.exceptions.Exceptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 默认统一API接口错误
 *
 */
public abstract class ApiSubscriber<M> extends BaseObserver<M> {
    /**
     * Shared by every subscriber. Matchers are tried in the order they were added, and the first
     * that returns true consumes the error.
     */
    private static List<CodeMatcher> errorHandlers = new LinkedList<>();
    /**
     * Set to true once onSuccess hands data to onData, and back to false when onData throws.
     */
    private boolean dataLoaded = false;

    public boolean getMode() {
        return dataLoaded;
    }

    public static void addErrorHandler(CodeMatcher handler) {
        errorHandlers.add(handler);
    }


    /**
     * The data of a successful call (empty by default). A subclass that overrides onSuccess itself
     * takes each item there instead, without the empty-model report and error handling around
     * onData.
     */
    public void onData(M t) {
    }

    public abstract void showError(int errorCode, String error);

    public abstract void onNetworkError();

    public abstract void onFinish();

    @Override
    public final void onError(Throwable e) {
        // MalformedJsonException is itself an IOException, so this check must come before the
        // IOException branch or the report would never be sent.
        if (e instanceof MalformedJsonException) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("class", getClass());
            extra.put("page", String.valueOf(StateManager.getInstance().getCurrentPage()));
            extra.put("url_history", ErrorResponseInterceptor.Companion.getUrlPathHistoryText());
            AppRouter.reportError("202001001", e.toString() + ": " + e.getLocalizedMessage(), extra);
            onNetworkError();
        } else if (e instanceof IOException) {
            onNetworkError();
        } else if (e instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpE = (retrofit2.HttpException) e;
            Gson gson = new Gson();
            try {
                // An OkHttp body can be read only once, so the string is parsed directly. A read
                // failure or bad JSON falls to the -8 error below.
                ErrorMessageBean error = gson.fromJson(httpE.response().errorBody().string(), ErrorMessageBean.class);
                if (error == null || error.error == null) {
                    showError(-1, " error");
                } else {
                    // A matching handler skips showError. onFinish is called here because the
                    // return bypasses the call at the end of the method.
                    for (CodeMatcher matcher : errorHandlers) {
                        if (matcher.matches(error.error.code, error.error.message)) {
                            onFinish();
                            return;
                        }
                    }
                    showError(error.error.code, error.error.message != null ? error.error.message : "unknown error -9");
                }
            } catch (IOException | JsonSyntaxException e1) {
                Logger2.e("parse error message failed");
                showError(-1, "unknown error -8");
            }
        } else if (e instanceof HttpException) {
            HttpException httpE = (HttpException) e;
            Gson gson = new Gson();
            try {
                ErrorMessageBean error = gson.fromJson(httpE.getResponse().body().string(), ErrorMessageBean.class);
                // As in the retrofit2 case, a body with no error object, or one that fails to
                // parse, still shows a generic -1 error.
                if (error == null || error.error == null) {
                    showError(-1, " error");
                } else {
                    for (CodeMatcher matcher : errorHandlers) {
                        if (matcher.matches(error.error.code, error.error.message)) {
                            onFinish();
                            return;
                        }
                    }
                    showError(error.error.code, error.error.message != null ? error.error.message : "unknown error -9");
                }
            } catch (IOException | JsonSyntaxException e1) {
                Logger2.e("parse error message failed");
                showError(-1, "unknown error -8");
            }
        } else if (e instanceof ApiException) {
            ApiException httpE = (ApiException) e;
            for (CodeMatcher matcher : errorHandlers) {
                // Matching uses getMessage, while the text shown to the user comes from
                // getResultMsg.
                if (matcher.matches(httpE.getResultCode(), httpE.getMessage())) {
                    onFinish();
                    return;
                }
            }

            showError(httpE.getResultCode(), httpE.getResultMsg() != null ? httpE.getResultMsg() : "un know error");
        } else {
            // Any other throwable, such as a runtime exception thrown from onData, shows -10 and
            // is posted to Bugly with the subscriber's class name.
            showError(-1, "unknown error -10");
            String className = getClass().getName();
            CrashReport.postCatchedException(new Exception("unknown error -10 className: " + className, e));
        }

        onFinish();
    }

    @Override
    public void onSuccess(M t) {
        try {
            // A null model or an empty list is only reported; onData still receives it.
            if (t == null || (t instanceof List && ((List) t).size() == 0)) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("class", getClass());
                extra.put("page", String.valueOf(StateManager.getInstance().getCurrentPage()));
                extra.put("url_history", ErrorResponseInterceptor.Companion.getUrlPathHistoryText());
                AppRouter.reportError("202001002", "model is null", extra);
            }
            dataLoaded = true;
            onData(t);
        } catch (Throwable e) {
            dataLoaded = false;
            // onError runs first, so the UI gets an error and onFinish even when throwIfFatal then
            // rethrows a fatal error such as VirtualMachineError. That rethrow also skips the
            // report below.
            onError(e);

            CrashReport.postCatchedException(e);
            Exceptions.throwIfFatal(e);

            Map<String, Object> extra = new HashMap<>();
            extra.put("class", getClass());
            extra.put("page", String.valueOf(StateManager.getInstance().getCurrentPage()));
            extra.put("url_history", ErrorResponseInterceptor.Companion.getUrlPathHistoryText());
            AppRouter.reportError("202001001", e.toString() + ": " + e.getLocalizedMessage(), extra);
        }
    }

    @Override
    public void onComplete() {
        // Ends the success path; on errors, onFinish comes from onError instead.
        onFinish();
    }
}
