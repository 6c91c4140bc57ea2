/*
 * Starts Instagram sign-in through a single shared presenter. authorize builds the authorize URL
 * from the client id and a redirect address, then opens InstagramAuthDialog. A returned code
 * becomes the token of a new InstagramConnectModel handed to the listener, while a cancel or an
 * error is logged and ends with onComplete.
 */
package com.lorrenia.quasato.connect.platform.instagram;

import android.content.Context;

import com.lorrenia.config.AppKeyHolder;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.connect.presenter.ConnectPresenter;
import com.lorrenia.quasato.user.connect.bean.InstagramConnectModel;

public class InstagramConnect extends ConnectPresenter<InstagramConnectModel> {
    private static InstagramConnect instance;

    /**
     * Double-checked locking creates the single instance only once, even when several threads call
     * this together.
     */
    public static InstagramConnect getInstance() {
        if(instance == null) {
            synchronized (InstagramConnect.class) {
                if(instance == null) {
                    instance = new InstagramConnect();
                }
            }
        }
        return instance;
    }

    public void authorize(Context context) {
        String url = String.format("%sclient_id=%s&redirect_uri=%s&response_type=code&scope=follower_list",
                "https://instagram.com/oauth/authorize/?", AppKeyHolder.INSTANCE.getInstagramClientId(),
                "http://www.oauth-redirect.example");
        // The redirect passed here must equal redirect_uri above, as the dialog matches
        // navigations by prefix against it.
        new InstagramAuthDialog(context, url, "http://www.oauth-redirect.example", new InstagramAuthDialog.AuthCallback() {

            @Override
            public void onSuccess(String code) {
                // The model is kept in the inherited field even when no listener is set.
                model = new InstagramConnectModel();
                model.token = code;
                if(listener != null) listener.onModelLoaded(model);
            }

            @Override
            public void onCancel() {
                if(listener != null) {
                    Logger.i("User cancelled the connection with Instagram");
                    listener.onComplete();
                }
            }

            @Override
            public void onError(String error) {
                if(listener != null) {
                    Logger.e(String.format("Instagram connect error: %s", error));
                    listener.onComplete();
                }
            }
        }).show();
    }

}
