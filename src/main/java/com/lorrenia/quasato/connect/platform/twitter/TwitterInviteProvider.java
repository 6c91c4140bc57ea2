/*
 * Handles Twitter invites by sending requests through QuasatoApiClient and reporting to the
 * inherited callback. Each operation wraps or builds a subscriber, starts the request, then
 * registers its disposable with addDisposable so the base class can dispose it. The two list
 * fetches reuse InviteConnectCallback. Sending invites uses an inline ApiSubscriber that sends
 * success to onDone, server errors to onError with their id, and network failure to onError with
 * code 10500.
 */
package com.lorrenia.quasato.connect.platform.twitter;

import android.content.Context;

import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.connect.callback.InviteConnectCallback;
import com.lorrenia.quasato.connect.platform.InviteProvider;
import com.lorrenia.quasato.user.connect.bean.TwitterInviteModel;

import java.util.List;

public class TwitterInviteProvider extends InviteProvider<TwitterInviteModel> {

    @Override
    public void fetchInviteList(QuasatoApiClient apiService) {
        // The local variable shadows the inherited callback field, hence "this.callback" to wrap
        // the field.
        InviteConnectCallback callback = new InviteConnectCallback<>(this.callback);
        apiService.fetchTwitterInviteList(callback);
        // The disposable is registered after the request starts, so that call has already made it
        // available.
        addDisposable(callback.getDisposable());
    }

    @Override
    public void inviteByAccount(QuasatoApiClient apiService, String account) {
        InviteConnectCallback callback = new InviteConnectCallback<>(this.callback);
        apiService.fetchTwitterInviteListById(account, callback);
        addDisposable(callback.getDisposable());
    }

    @Override
    public void inviteContacts(QuasatoApiClient apiService, Context context, List<String> accounts) {
        // Raw ApiSubscriber, so onData receives Object and is cast to EmptyResponse.
        ApiSubscriber<EmptyResponse> subscriber = new ApiSubscriber() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onData(Object response) {
                onSuccess((EmptyResponse) response);
            }

            public void onSuccess(EmptyResponse response) {
                // The null checks let a response that arrives after the callback has been cleared
                // be dropped without effect.
                if(callback != null) callback.onDone();
            }

            @Override
            public void showError(int errorId, String message) {
                if(callback != null) callback.onError(errorId);
            }

            @Override
            public void onNetworkError() {
                if(callback != null) callback.onError(10500);
            }
        };
        apiService.sendTwitterInvite(accounts, subscriber);
        addDisposable(subscriber.getDisposable());
    }
}
