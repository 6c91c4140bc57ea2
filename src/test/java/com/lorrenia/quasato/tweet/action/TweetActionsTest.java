package com.lorrenia.quasato.tweet.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.api.QuasatoApiClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The share panel's actions on a post, a picture and a recording reach the server, which keeps them (signed in as 1001). */
@RunWith(RobolectricTestRunner.class)
public class TweetActionsTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void favouritesAreKeptAndShowOnTheNextRead() {
        QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();
        TweetActions.INSTANCE.favoriteTweet("4").blockingFirst();
        com.lorrenia.quasato.picture.PictureApiKt.favoritePicture("5").blockingFirst();
        com.lorrenia.quasato.recording.RecordingApiKt.favoriteRecording("r3", "3").blockingFirst();

        assertTrue(client.getApiService().getTweet("4").blockingFirst().getTweetBean().isFavored());
        assertTrue(client.fetchPictureDetail("5").blockingFirst().pictureModel.isFavored);
        assertTrue(client.fetchRecordingRx("r3").blockingFirst().recording.has_favored);

        TweetActions.INSTANCE.unfavoriteTweet("4").blockingFirst();
        assertFalse(client.getApiService().getTweet("4").blockingFirst().getTweetBean().isFavored());
    }

    @Test
    public void aUserDeletesOnlyItsOwnPost() {
        QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();
        TweetActions.INSTANCE.deleteTweet("2").blockingFirst();
        assertTrue(client.getApiService().getTweet("2").materialize().blockingFirst().isOnError());

        // 1002's post stays
        assertTrue(TweetActions.INSTANCE.deleteTweet("3").materialize().blockingFirst().isOnError());
        assertFalse(client.getApiService().getTweet("3").materialize().blockingFirst().isOnError());
    }
}
