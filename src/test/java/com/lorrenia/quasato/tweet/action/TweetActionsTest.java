/*
 * Drives favourite, unfavourite and delete calls against a test server that is started once for
 * the class, then reads the same items back through the app's API client to check what the server
 * stored. Each test signs in first. Every call goes through await, which subscribes and then pumps
 * the main looper in 50 ms steps until a value or an error arrives or ten seconds pass.
 */
package com.lorrenia.quasato.tweet.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel;
import com.lorrenia.quasato.tweet.model.TweetContainerBean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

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

    /** What a call answers, or its error: the answers come on the main thread, which this waits on. */
    private static Object await(Observable<?> call) {
        // One reference holds either the success value or the Throwable, so callers tell them
        // apart with instanceof; a null result means nothing arrived within the wait.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.subscribe(answer::set, answer::set);
        // The loop runs at most 200 rounds of 50 ms, which is 10 000 ms in all, and stops early
        // once either callback has set the reference.
        for (int waited = 0; waited < 10_000 && answer.get() == null; waited += 50) {
            StartRunner.settle(50);
        }
        return answer.get();
    }

    @Test
    public void favouritesAreKeptAndShowOnTheNextRead() {
        QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();
        // The action results are ignored here; the reads below are what check that each action
        // took effect.
        await(TweetActions.INSTANCE.favoriteTweet("4"));
        await(com.lorrenia.quasato.picture.PictureApiKt.favoritePicture("5"));
        await(com.lorrenia.quasato.recording.RecordingApiKt.favoriteRecording("r3", "3"));

        // If await returned an error instead of a container, the cast throws ClassCastException
        // and the test fails.
        assertTrue(((TweetContainerBean) await(client.getApiService().getTweet("4"))).getTweetBean().isFavored());
        assertTrue(((PictureDetailModel) await(client.fetchPictureDetail("5"))).pictureModel.isFavored);
        assertTrue(((Recordings) await(client.fetchRecordingRx("r3"))).recording.has_favored);

        await(TweetActions.INSTANCE.unfavoriteTweet("4"));
        assertFalse(((TweetContainerBean) await(client.getApiService().getTweet("4"))).getTweetBean().isFavored());
    }

    @Test
    public void aUserDeletesOnlyItsOwnPost() {
        QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();
        // After post 2 is deleted, reading it must answer with a Throwable rather than a
        // container.
        await(TweetActions.INSTANCE.deleteTweet("2"));
        assertTrue(await(client.getApiService().getTweet("2")) instanceof Throwable);

        // 1002's post stays
        assertTrue(await(TweetActions.INSTANCE.deleteTweet("3")) instanceof Throwable);
        // The rejected delete must leave the post readable as a normal container.
        assertTrue(await(client.getApiService().getTweet("3")) instanceof TweetContainerBean);
    }
}
