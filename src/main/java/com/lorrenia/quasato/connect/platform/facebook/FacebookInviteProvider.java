package com.lorrenia.quasato.connect.platform.facebook;

import android.content.Context;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.connect.platform.InviteProvider;
import com.lorrenia.quasato.user.connect.bean.InviteUserModel;

import java.util.List;

/**
 * Facebook: the friends page lists only the Facebook friends who have an account here (the page hides
 * its invite button for Facebook), so there is no list of friends to invite and nothing to send.
 */
public class FacebookInviteProvider extends InviteProvider<InviteUserModel> {

    @Override
    public void fetchInviteList(QuasatoApiClient api) {
    }

    @Override
    public void inviteByAccount(QuasatoApiClient api, String nextPage) {
    }

    @Override
    public void inviteContacts(QuasatoApiClient api, Context context, List<String> data) {
    }
}
