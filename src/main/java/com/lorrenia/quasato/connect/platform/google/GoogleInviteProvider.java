/*
 * Loads invite pages through the API client, each with an InviteConnectCallback that forwards to
 * the listener set by setCallback. Each request's disposable joins the provider's set, so
 * dispose() cancels any that are still running. Sending opens a mail draft and reports onDone.
 */
package com.lorrenia.quasato.connect.platform.google;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.connect.callback.InviteConnectCallback;
import com.lorrenia.quasato.connect.platform.InviteProvider;
import com.lorrenia.quasato.share.ShareHelper2;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.user.connect.bean.GoogleInviteModel;

import java.util.List;

/**
 * The Google contacts whom the user may invite, a page at a time; they are invited by a mail with the
 * app's invitation, which the user's mail app sends.
 */
public class GoogleInviteProvider extends InviteProvider<GoogleInviteModel> {

    @Override
    public void fetchInviteList(QuasatoApiClient api) {
        // Wraps the listener held at this moment.
        InviteConnectCallback callback = new InviteConnectCallback<>(this.callback);
        api.fetchGoogleInviteList(callback);
        // Registered so that dispose() can cancel the request.
        addDisposable(callback.getDisposable());
    }

    @Override
    public void inviteByAccount(QuasatoApiClient api, String nextPage) {
        InviteConnectCallback callback = new InviteConnectCallback<>(this.callback);
        // The page token is passed on as given.
        api.fetchGoogleInviteListById(nextPage, callback);
        addDisposable(callback.getDisposable());
    }

    @Override
    public void inviteContacts(QuasatoApiClient api, Context context, List<String> addresses) {
        ShareParams invitation = ShareHelper2.INSTANCE.buildInviteShareParams();
        // Addresses are joined with commas; for example ["a@x","b@y"] gives "mailto:a@x,b@y", and
        // an empty list gives a draft with no recipient.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TextUtils.join(",", addresses)));
        mail.putExtra(Intent.EXTRA_SUBJECT, invitation.title);
        mail.putExtra(Intent.EXTRA_TEXT, invitation.link);
        context.startActivity(mail);
        // onDone comes as soon as the mail app is opened, not when the mail is sent.
        if (callback != null) callback.onDone();
    }
}
