/*
 * Tests two recording screen fragments. Each is hosted in a bare activity, given post 3 as fetched
 * through the app's API service, and given a proxy that records the name of each host callback it
 * calls. The tests check the shown poster name, like count and vote view. They also tap buttons
 * and compare the recorded callback names, feed the lyric view model an empty lyric and then a
 * filled one, and tap follow while polling the server's follows. The host controller is kept in a
 * field so the after-method can tear down whichever page a test opened.
 */
package com.lorrenia.quasato.newdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.newdetail.comment.CommentCallback;
import com.lorrenia.quasato.newdetail.comment.CommentEvent;
import com.lorrenia.quasato.newdetail.recording.RecordingScreenFragment;
import com.lorrenia.quasato.newdetail.recording.RecordingScreenFragment2;
import com.lorrenia.quasato.tweet.model.TweetContainerBean;
import com.lorrenia.quasato.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Another version's full screen page of a recording (`newdetail/recording/RecordingScreenFragment2`), which no page of
 * the app hosts: a plain activity hosts it and hands it post 3 (1002's recording r3) as the server answers it
 * (`/sm/detail`); the page hands its buttons' taps to its host ({@link CommentEvent}). A third version's page of the
 * same role on the same layout, `RecordingScreenFragment`, is hosted and handed the post the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingScreenTest {

    /** The names of the host's events that the page called, in order. */
    private final List<String> told = new ArrayList<>();
    /**
     * Each test that opens a page sets this, and closePage tears it down.
     */
    private ActivityController<FragmentActivity> host;

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void signOutAndStop() {
        // Signs out once after the class, so the sign-in does not outlast it.
        UserManager.logout();
        StartRunner.stopServer();
    }

    /** Signed in as 1001 (who follows 1002), shows post 3 on the page. */
    private View openPost3() {
        // RecordingScreenFragment2 is the page used by the tests that don't name one.
        return openPost3(new RecordingScreenFragment2());
    }

    /** Signed in as 1001, shows post 3 on the given version of the page. */
    private <T extends Fragment & CommentCallback> View openPost3(T page) {
        StartRunner.signIn("mira@example.com", "evening1");
        AtomicReference<Object> answer = new AtomicReference<>();
        // Both the answer and an error land in the same reference, so an error shows up as a
        // failed cast to TweetContainerBean below.
        QuasaToApplication.getAppComponent().getApiClient().getApiService().getTweet("3").subscribe(answer::set, answer::set);
        // This polls in 50 ms steps for up to 10 seconds.
        for (int waited = 0; waited < 10_000 && answer.get() == null; waited += 50) {
            StartRunner.settle(50);
        }
        TweetBean post = ((TweetContainerBean) answer.get()).getTweetBean();

        // setup runs the host through create, start, resume and visible before the fragment is
        // added.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The dynamic proxy implements each CommentEvent method by adding the method's name to
        // told. Its handler returns null, which fits methods that return void.
        page.onCommentEvent((CommentEvent) Proxy.newProxyInstance(CommentEvent.class.getClassLoader(),
                new Class<?>[]{CommentEvent.class}, (proxy, method, args) -> told.add(method.getName())));
        // The post is handed after the listener is set, so taps on the shown post reach the proxy.
        page.onVoteRecorded(post, null, "test", null);
        // This gives the page time to bind the post before its view is returned.
        StartRunner.settle(500);
        return page.getView();
    }

    /** The host hands post 3 while the page is added but its view is not made yet; the page shows it once it is. */
    @Test
    public void aPostHandedBeforeThePageHasItsViewIsShownOnceItHasOne() {
        StartRunner.signIn("mira@example.com", "evening1");
        AtomicReference<Object> answer = new AtomicReference<>();
        QuasaToApplication.getAppComponent().getApiClient().getApiService().getTweet("3").subscribe(answer::set, answer::set);
        StartRunner.settleUntil(() -> answer.get() != null);
        TweetBean post = ((TweetContainerBean) answer.get()).getTweetBean();
        RecordingScreenFragment2 page = new RecordingScreenFragment2();
        // Only create runs here, so the fragment is added and handed the post before the host is
        // started.
        host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.onVoteRecorded(post, null, "test", null);
        // Moving the host through start, resume and visible lets the page reach the point where it
        // shows what it was handed.
        host.start().resume().visible();

        TextView bar = page.getView().findViewById(R.id.bottom_bar).findViewById(R.id.txt_user_name);
        // The wait is on the poster's name, which appears only once the page shows the handed
        // post.
        StartRunner.settleUntil(() -> "Tomas Reyes".equals(bar.getText().toString()));
        assertEquals("Tomas Reyes", bar.getText().toString());
    }

    /** Closes the page, which stops its view model's polling. */
    @After
    public void closePage() {
        if (host != null) {
            // Pause, stop and destroy run in that order, the reverse of setup.
            host.pause().stop().destroy();
        }
    }

    @Test
    public void itShowsThePostItIsHandedWithItsPosterAndCounts() {
        View page = openPost3();

        assertEquals("Original sound - @Tomas Reyes", ((TextView) page.findViewById(R.id.cms_song_name)).getText().toString());
        View bar = page.findViewById(R.id.bottom_bar);
        assertEquals("Tomas Reyes", ((TextView) bar.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("1", ((TextView) bar.findViewById(R.id.txt_action_like)).getText().toString()); // 1003's like
        // Not selected, because 1001 has not liked the post.
        assertFalse(bar.findViewById(R.id.txt_action_like).isSelected());
        assertEquals(View.GONE, page.findViewById(R.id.pove_recording).getVisibility()); // r3 is in no vote
    }

    @Test
    public void itsButtonsHandTheirJobsToTheHost() {
        View page = openPost3();

        page.findViewById(R.id.txt_action_like).performClick();
        page.findViewById(R.id.txt_action_comment).performClick();
        page.findViewById(R.id.txt_action_repost).performClick();
        page.findViewById(R.id.txt_action_post).performClick();
        page.findViewById(R.id.ll_song_name).performClick();

        // containsAll ignores order and extra calls. The next line checks only that the comment
        // callback came right after the like callback.
        assertTrue(told.toString(), told.containsAll(java.util.Arrays.asList("onLikeClick", "onCommentClick", "onRepostClick", "onPostClick", "onSongClick")));
        assertEquals(told.indexOf("onLikeClick") + 1, told.indexOf("onCommentClick"));
    }

    @Test
    public void theOtherVersionShowsThePostItIsHanded() {
        View page = openPost3(new RecordingScreenFragment());

        View bar = page.findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Tomas Reyes", ((TextView) bar.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("1", ((TextView) bar.findViewById(R.id.txt_action_like)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.pove_recording).getVisibility());
    }

    @Test
    public void theOtherVersionsButtonsHandTheirJobsToTheHost() {
        View page = openPost3(new RecordingScreenFragment());

        // This version has an author button and reports share where the other version reports
        // repost, so the expected names differ.
        page.findViewById(R.id.ele_action_user).performClick();
        page.findViewById(R.id.txt_action_like).performClick();
        page.findViewById(R.id.txt_action_comment).performClick();
        page.findViewById(R.id.txt_action_repost).performClick();
        page.findViewById(R.id.ll_song_name).performClick();

        assertTrue(told.toString(), told.containsAll(java.util.Arrays.asList("onAuthorClick", "onLikeClick", "onCommentClick", "onShareClick", "onSongClick")));
        // This version's repost button does not reach onRepostClick.
        assertFalse(told.toString(), told.contains("onRepostClick"));
    }

    /** A lyric with no lines passes without harm: the page's lyric still follows the time once a lyric with lines comes. */
    @Test
    public void aLyricWithNoLinesLeavesTheNextLyricFollowingTheTime() {
        RecordingScreenFragment page = new RecordingScreenFragment();
        openPost3(page);
        // This asks the fragment's own store by class, so it returns the page's view model if the
        // page got it from the same store the same way.
        com.lorrenia.quasato.newdetail.playback.LyricViewModel lyrics = new androidx.lifecycle.ViewModelProvider(page,
                new androidx.lifecycle.ViewModelProvider.NewInstanceFactory()).get(com.lorrenia.quasato.newdetail.playback.LyricViewModel.class);
        android.widget.ViewSwitcher lyricView = page.getView().findViewById(R.id.lyric);

        // A lyric with no sentences is pushed first, and the wait below needs the lyric view to be
        // shown after it.
        lyrics.getLyricSubject().onNext(new com.lorrenia.quasato.general.recorder.performance.LyricInfo());
        StartRunner.settleUntil(() -> lyricView.getVisibility() == View.VISIBLE);
        // an observer on the main thread after the page's: once it hears a time, the page has had it
        List<Long> heard = new ArrayList<>();
        lyrics.getLyricTimeSubject().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(heard::add);
        // Two times follow the empty lyric, and the page has to get through them without harm.
        lyrics.getLyricTimeSubject().onNext(1000L);
        lyrics.getLyricTimeSubject().onNext(2000L);
        StartRunner.settleUntil(() -> heard.contains(2000L));

        com.lorrenia.quasato.general.recorder.performance.LyricInfo sung = new com.lorrenia.quasato.general.recorder.performance.LyricInfo();
        com.lorrenia.quasato.general.recorder.performance.LyricInfo.Sentence line = new com.lorrenia.quasato.general.recorder.performance.LyricInfo.Sentence();
        // One sentence running from 0 to 60 000 ms covers the time 3000 that is pushed next, so
        // this line should become the current one.
        line.start = 0;
        line.end = 60_000;
        line.text = "Evening comes slowly";
        sung.sentences.add(line);
        lyrics.getLyricSubject().onNext(sung);
        lyrics.getLyricTimeSubject().onNext(3000L);
        StartRunner.settleUntil(() -> "Evening comes slowly".equals(((TextView) lyricView.getCurrentView()).getText().toString()));

        assertEquals("Evening comes slowly", ((TextView) lyricView.getCurrentView()).getText().toString());
    }

    @Test
    public void itsFollowButtonUnfollowsThePosterAndTheServerKeepsIt() {
        View page = openPost3();
        View follow = page.findViewById(R.id.bottom_bar).findViewById(R.id.tgl_user_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        // The flag starts true so the loop runs. Each pass resets it and ORs in whether the
        // follows array still holds 1001 following 1002.
        boolean follows = true;
        for (int waited = 0; follows && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
            follows = false;
            for (JsonElement f : StartRunner.server().data().getAsJsonArray("follows")) {
                JsonObject o = f.getAsJsonObject();
                follows |= "1001".equals(o.get("follower").getAsString()) && "1002".equals(o.get("followee").getAsString());
            }
        }
        assertFalse("the server no longer keeps 1001 following 1002", follows);
    }
}
