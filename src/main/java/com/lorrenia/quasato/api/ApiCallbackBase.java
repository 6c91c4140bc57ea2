/*
 * Adapts a Retrofit Callback into onSuccess and onError hooks, with optional onNetworkError,
 * onErrorDetail and onAfterError hooks. A non-null body goes to onSuccess, and an error body is
 * read and turned into a "code:message" string. A null body with status 200, 201, 204 or 304
 * counts as success with null data. Any other status, or a null response, becomes an error.
 * Transport failures always reach onError with "-2:on failure", after onNetworkError when they
 * look network-related.
 */
package com.lorrenia.quasato.api;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.common.CommonUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class ApiCallbackBase<T> implements Callback<T> {

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    Logger2.debug("【" + " SUCCESS : " + call.request().url() + " " + "】");
    if (response != null) {
      T body = response.body();
      ResponseBody errorBody = response.errorBody();
      if (body != null) {
        Logger2.debug("CALLBACK SUCCESS BODY ===== " + body.toString());
        onSuccess(body);
      } else if (errorBody != null) {
        try {
          // An IOException while reading the error body is only printed, so no error hook runs in
          // that case.
          String strBody = errorBody.string();
          // HTML bodies are left out of the debug log but are still passed to getErrorMessage.
          if (strBody != null && (strBody.indexOf("<html>") == -1)) {
            Logger2.debug("===errormsg==" + strBody);
          }
          final String errorMsg = response.code() + ":" + CommonUtils.getErrorMessage(strBody);
          onError(errorMsg);
          onAfterError();
          onErrorDetail(errorMsg, call.request());
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (response.code() != 200 && response.code() != 201 && response.code() != 204
          && response.code() != 304) {
        Logger2.debug("CALLBACK NULL BODY ERROR CODE==== ");
        final String errorMsg = response.code() + ":" + "error code";
        onError(errorMsg);
        onAfterError();
        onErrorDetail(errorMsg, call.request());
      } else {
        Logger2.debug("CALLBACK NULL BODY RIGHT CODE==== ");
        // body is null on this path, so subclasses must accept null data in onSuccess.
        onSuccess(body);
      }
    } else {
      Logger2.debug("CALLBACK NULL RESPONSE ==== ");
      String errorMsg = "-1" + ":" + "response is null";
      onError(errorMsg);
      onAfterError();
      onErrorDetail(errorMsg, call.request());
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    // IOException, HttpException, or a message that names java.net or javax.net classes counts as
    // a network error.
    if (t instanceof java.io.IOException || t instanceof retrofit2.HttpException
        || (t.getMessage() != null
            && (t.getMessage().contains("java.net") || t.getMessage().contains("javax.net")))) {
      onNetworkError();
    }
    // Unlike the onResponse error paths, this path does not call onAfterError.
    String errorMsg = "-2" + ":" + "on failure";
    onError(errorMsg);
    onErrorDetail(errorMsg + "_" + t.getClass().getName() + ":" + t.getMessage(), call.request());
  }

  /**
   * The optional hooks are empty by default, so subclasses override only the ones they need.
   */
  public void onNetworkError() {
  }

  public abstract void onSuccess(T data);

  public abstract void onError(String errMsg);

  public void onErrorDetail(String errMsg, Request request) {

  }

  public void onAfterError() {
  }
}
