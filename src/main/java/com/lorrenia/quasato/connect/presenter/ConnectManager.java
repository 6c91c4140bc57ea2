/*
 * Routes connect requests to one of four platform objects taken from their getInstance methods and
 * forwards activity results to them. The constructor gives all four the same flow view, so
 * whichever platform finishes authorizing reports through it. The activity passed to connect is
 * the one used to start authorization, and its onActivityResult must be forwarded here for the
 * flow to finish.
 */
package com.lorrenia.quasato.connect.presenter;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrenia.quasato.connect.presenter.facebook.FacebookConnect;
import com.lorrenia.quasato.connect.presenter.google.GoogleConnect;
import com.lorrenia.quasato.connect.platform.instagram.InstagramConnect;
import com.lorrenia.quasato.connect.platform.twitter.TwitterConnect;
import com.lorrenia.quasato.user.connect.ConnectTypes;

public class ConnectManager {

    private FacebookConnect facebookPresenter;
    private TwitterConnect twitterPresenter;
    private InstagramConnect instagramPresenter;
    private GoogleConnect googlePresenter;

    public ConnectManager(ConnectPresenter.ConnectFlowView listener) {
        facebookPresenter = FacebookConnect.getInstance();
        twitterPresenter = TwitterConnect.getInstance();
        instagramPresenter = InstagramConnect.getInstance();
        googlePresenter = GoogleConnect.getInstance();

        facebookPresenter.setListener(listener);
        twitterPresenter.setListener(listener);
        instagramPresenter.setListener(listener);
        googlePresenter.setListener(listener);

    }

    /**
     * A platform other than these four, such as contacts, or a null type, does nothing.
     */
    public void connect(ConnectTypes.SocialPlatform type, AppCompatActivity activity) {
        if (type == ConnectTypes.SocialPlatform.TYPE_FACEBOOK) {
            facebookPresenter.authorize(activity);
        } else if (type == ConnectTypes.SocialPlatform.TYPE_TWITTER) {
            twitterPresenter.authorize(activity);
        } else if (type == ConnectTypes.SocialPlatform.TYPE_INSTAGRAM) {
            instagramPresenter.authorize(activity);
        } else if (type == ConnectTypes.SocialPlatform.TYPE_GOOGLE) {
            googlePresenter.authorize(activity);
        }
    }

    /**
     * The same result is passed to Facebook, Twitter and Google in turn, leaving each to decide
     * whether the request code is its own; Instagram receives no result, and Google is not given
     * resultCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookPresenter.handleActivityResult(requestCode, resultCode, data);
        twitterPresenter.handleActivityResult(requestCode, resultCode, data);
        googlePresenter.handleActivityResult(requestCode, data);
    }
}
