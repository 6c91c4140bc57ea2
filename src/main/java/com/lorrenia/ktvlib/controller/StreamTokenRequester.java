/*
 * Requests a stream token for one room and stream type from the HTTP API and keeps it for later
 * reads through getToken. A successful response stores the token and runs the callback. An API
 * error runs the callback with the token left unchanged. A network error schedules the same
 * request again on the Android main thread after 10 seconds. Once cancel sets the shared flag,
 * every handler and any pending retry return early, so the callback never fires again.
 */
package com.lorrenia.ktvlib.controller;

import com.lorrenia.common.utils.Analytics;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.live.model.response.StreamTokenResponse;
import com.lorrenia.live.network.HttpClient;
import com.lorrenia.quasato.user.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class StreamTokenRequester {
    /**
     * Starts empty, so getToken returns "" until a successful response arrives; an API error
     * leaves whatever value was there before.
     */
    String token = "";
    boolean cancelled = false;

    public String getToken() {
        return token;
    }

    public void requestStreamToken(long roomId, String streamType, Runnable callback) {
        Analytics.INSTANCE.logEvent("party","streamTokenRequest_begin","roomId="+roomId,"streamType="+streamType);
        ApiSubscriber<StreamTokenResponse> subscriber = new ApiSubscriber<StreamTokenResponse>() {

            @Override
            public void onSuccess(StreamTokenResponse response) {
                // Each handler checks this flag first, so a response that lands after cancel
                // changes nothing and does not run the callback.
                if (cancelled) return;
                Analytics.INSTANCE.logEvent("party","streamTokenRequest_ok","roomId="+roomId,"streamType="+streamType);
                token = response.token;
                if (callback != null) callback.run();
            }

            @Override
            public void showError(int errorCode, String error) {
                if (cancelled) return;
                Analytics.INSTANCE.logEvent("party","streamTokenRequest_apiError");
                // The callback also runs on failure, so the caller must check getToken to tell
                // success from error.
                if (callback != null) callback.run();
            }

            @Override
            public void onNetworkError() {
                if (cancelled) return;
                Analytics.INSTANCE.logEvent("party","streamTokenRequest_netError");
                // retry after 10 seconds unless cancelled in the meantime
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) return;
                        // Each retry builds a new subscriber with the same arguments, and there is
                        // no retry limit: the request repeats every 10 seconds until the network
                        // succeeds or cancel is called.
                        requestStreamToken(roomId, streamType, callback);
                    }
                }, 10000, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onFinish() {

            }
        };

        // Long.parseLong throws NumberFormatException on a null or non-numeric user id, after the
        // begin event is logged and before any request is sent.
        Long userId = Long.parseLong(UserManager.instance.getUserId());

        HttpClient.INSTANCE.getAPI().updateStreamToken(roomId, userId, streamType).compose(RxCache.<StreamTokenResponse>passThroughTransformer()).subscribe(subscriber);
    }

    public void cancel() {
        cancelled = true;
    }
}
