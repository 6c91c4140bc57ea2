package com.lorrenia.quasato.connect.presenter.google;

import android.app.Activity;
import android.content.Intent;

import com.lorrenia.quasato.connect.presenter.ConnectPresenter;
import com.lorrenia.quasato.user.connect.bean.GoogleConnectModel;

/**
 * Connects the user's Google account. Google sign-in (play-services-auth) is not available to this
 * build, so there is no account to hand on: authorizing ends the flow at once with onComplete, the
 * listener's failure path.
 */
public class GoogleConnect extends ConnectPresenter<GoogleConnectModel> {

    private static GoogleConnect instance;

    private GoogleConnect() {
    }

    public static GoogleConnect getInstance() {
        if (instance == null) {
            synchronized (GoogleConnect.class) {
                if (instance == null) {
                    instance = new GoogleConnect();
                }
            }
        }
        return instance;
    }

    public void authorize(Activity activity) {
        if (listener != null) listener.onComplete();
    }

    public void handleActivityResult(int requestCode, Intent data) {
    }
}
