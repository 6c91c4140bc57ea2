/*
 * Adapts a Retrofit Callback through final entry points. Successful (2xx) responses go to
 * onSuccess. Other responses go to onError with the status code and a message built from the error
 * body plus a JSON snapshot of the request. Transport failures are logged and then handed
 * unchanged to handleFailure.
 */
package com.lorrenia.quasato.api;

import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.publish.request.RequestSnapshot;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiResultCallback<T> implements Callback<T> {
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        Logger2.debug("ApiCallback", "onResponse: " + call.request().url());
        Logger2.debug("ApiCallback", "headers" + (response != null ? JsonUtils.toJson(response.headers()) : ""));
        // A null response calls no hook at all.
        if (response == null) {
            return;
        }
        T body = response.body();
        if (response.isSuccessful()) {
            Logger2.debug("ApiCallback", "  response: successful ..." );
            // body may be null here, for example on a 204 response.
            onSuccess(body);
        } else {
            int code = response.code();
            String errorMsg = "";
            try {
                // Any failure while reading the error body leaves the message empty.
                errorMsg = response.errorBody().string();
            } catch (Exception e) {
            }
            // The JSON request snapshot is appended after a fixed marker string.
            errorMsg = errorMsg + "deadbeaf" + JsonUtils.toJson(new RequestSnapshot(call.request()));
            Logger2.debug("ApiCallback", "  response: failed ...");
            Logger2.debug("ApiCallback", "  response code: " + code);
            Logger2.debug("ApiCallback", "  response error message: " + errorMsg);

            onError(code, errorMsg);
        }

    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        Logger2.debug("ApiCallback", "onFailure: " + call.request().url());
        handleFailure(call, t);
    }

    public abstract void handleFailure(Call<T> call, Throwable t);
    public abstract void onSuccess(T body);
    public abstract void onError(int errorCode, String errMsg);
}
