package com.lorrenia.quasato.connect.platform.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.connect.callback.InviteConnectCallback;
import com.lorrenia.quasato.connect.platform.InviteProvider;
import com.lorrenia.quasato.share.ShareHelper2;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.user.connect.bean.ContactsInviteModel;

import java.util.List;

/**
 * The phone contacts that the user sent and that have no account here, a page at a time; they are
 * invited by a text message with the app's invitation, which the user's messaging app sends.
 */
public class ContactsInviteProvider extends InviteProvider<ContactsInviteModel> {

    @Override
    public void fetchInviteList(QuasatoApiClient api) {
        InviteConnectCallback callback = new InviteConnectCallback<>(this.callback);
        api.fetchContactsInviteList(callback);
        addDisposable(callback.getDisposable());
    }

    @Override
    public void inviteByAccount(QuasatoApiClient api, String nextPage) {
        InviteConnectCallback callback = new InviteConnectCallback<>(this.callback);
        api.fetchContactsInviteListById(nextPage, callback);
        addDisposable(callback.getDisposable());
    }

    @Override
    public void inviteContacts(QuasatoApiClient api, Context context, List<String> numbers) {
        ShareParams invitation = ShareHelper2.INSTANCE.buildInviteShareParams();
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
        sms.putExtra("sms_body", invitation.title + " " + invitation.link);
        context.startActivity(sms);
        if (callback != null) callback.onDone();
    }
}
