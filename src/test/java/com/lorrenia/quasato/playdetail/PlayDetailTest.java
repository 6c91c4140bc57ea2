/*
 * Exercises PlayDetailActivity against a local server run by StartRunner. The page is reached from
 * a Following-feed row, from a recording link, or rebuilt from an earlier page's intent. Actions
 * taken on the page are checked in the server's data or read back through the app's API client.
 * The helpers find views by their shown text, and started waits for an activity the app launched,
 * because Robolectric records launched intents without running them. Some tests put back what they
 * change (the repost, the renamed recording, the live data); others leave their writes in the
 * server's data.
 */
package com.lorrenia.quasato.playdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.live.module.gift.view.select.GiftSendLayout;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.comment.bean.CommentItemBean;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.publish.SendService;
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.player.QuasaToPlayerService;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.playmanager.PlayManagerActivity;
import com.lorrenia.quasato.reported.ReportActivity;
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.util.ProfileNavigator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A recording's page, opened from a feed row: it plays the recording and shows its comments; its
 * comments, likes, follows, reposts and gifts reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayDetailTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserManager.logout();
        StartRunner.stopServer();
    }

    @Before
    public void signIn() throws Exception {
        // Providers and the player service must be running before sign-in and before any page
        // starts playing.
        StartRunner.startProviders();
        StartRunner.serve(QuasaToPlayerService.class);
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /** What the test played stops: the player would go on calling back into the next test's looper. */
    @After
    public void stopPlayer() {
        PlayerController.getInstance().stopService();
        // Clears the play list so the next test starts playing from nothing.
        PlayDataManager.INSTANCE.clear();
    }

    /** The screen of the class that the app started last (waited for), started through its lifecycle. */
    private static <T extends Activity> T started(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        // On each settle step, drains the application's queue of started intents until one for the
        // wanted class turns up; intents for other classes are dropped.
        StartRunner.settleUntil(() -> {
            // Stops taking intents once one is found, so later intents stay queued for the next
            // call.
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent().getClassName().equals(type.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        // Reached only when settleUntil gave up; the message names the screen that never started.
        if (found[0] == null) throw new AssertionError("not started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The texts that view shows, in order. */
    private static List<String> texts(View view, List<String> shown) {
        // Walks depth first in child order and skips hidden views with all their children, so the
        // list reads like the screen.
        if (view.isShown() && view instanceof TextView) shown.add(((TextView) view).getText().toString());
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
        return shown;
    }

    /**
     * Returns the first shown TextView, depth first, whose text equals the given text exactly;
     * returns null when none matches or the root itself is hidden.
     */
    private static View shown(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the clickable view that holds the shown text. */
    private static void tap(View root, String text) {
        View view = shown(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Opens 1002's recording r3 from its row in the Following tab, once the page plays it and shows its comments. */
    private static PlayDetailActivity openFromFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.sing_view_pager);
        View[] found = new View[1];
        StartRunner.settleUntil(() -> {
            // The tab fragment and its list may not exist yet, so each step checks both before
            // scrolling.
            androidx.fragment.app.Fragment tab = pager.getAdapter() == null ? null : ((TrendPagerAdapter) pager.getAdapter()).getCachedFragment(0);
            RecyclerView rows = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.trend_recycler);
            // Scrolling to position 1 gets the wanted row laid out, so shown can find its title.
            if (rows != null) rows.scrollToPosition(1);
            // The assignment inside the condition keeps the row view for use after the wait.
            return rows != null && (found[0] = shown(rows, "River Road")) != null;
        });
        View row = found[0];
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        PlayDetailActivity detail = started(PlayDetailActivity.class);
        // Waits for both the player to hold r3 and the comment to be shown, so callers start from
        // a loaded page.
        StartRunner.settleUntil(() -> PlayerFacade.getCurrentRecord() != null && "r3".equals(PlayerFacade.getCurrentRecord().getRecordingId())
                && texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("Love the ending"));
        return detail;
    }

    /** Whether the text shows within the screen: shown, and not laid out beyond the page's edges. */
    private static boolean onScreen(View root, String text) {
        View view = shown(root, text);
        // getGlobalVisibleRect returns false when no part of the view lies inside the window.
        return view != null && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    @Test
    public void aFeedRowOpensTheRecordingsPageThatPlaysItAndShowsItsTitleSingerAndComments() {
        PlayDetailActivity detail = openFromFeed();
        View page = detail.getWindow().getDecorView();
        // The singer's name arrives later than the other texts, so the test waits for it before
        // asserting.
        StartRunner.settleUntil(() -> onScreen(page, "Tomas Reyes"));

        assertEquals("r3", PlayerFacade.getCurrentRecord().getRecordingId());
        for (String text : new String[] {"River Road", "Tomas Reyes", "Love the ending"}) {
            assertTrue(text + " in " + texts(page, new ArrayList<>()), onScreen(page, text));
        }
    }

    @Test
    public void thePagesPlayStatusBarOpensThePlayListWhoseRowShowsThePlayingRecording() {
        PlayDetailActivity detail = openFromFeed();
        detail.findViewById(R.id.play_status_bar).performClick();
        PlayManagerActivity list = started(PlayManagerActivity.class);
        View page = list.getWindow().getDecorView();
        StartRunner.settleUntil(() -> texts(page, new ArrayList<>()).contains("River Road"));

        List<String> shown = texts(page, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("River Road") && shown.contains("Tomas Reyes"));
    }

    @Test
    public void aRecordingsLinkOpensItsPageThatPlaysIt() {
        // Opens r2 from a plain activity, with null as the last argument.
        ProfileNavigator.openRecording(Robolectric.buildActivity(Activity.class).setup().get(), "r2", null);
        PlayDetailActivity detail = started(PlayDetailActivity.class);
        StartRunner.settleUntil(() -> PlayerFacade.getCurrentRecord() != null && "r2".equals(PlayerFacade.getCurrentRecord().getRecordingId()));

        assertEquals("r2", detail.getIntent().getStringExtra("recordingId"));
        assertEquals("r2", PlayerFacade.getCurrentRecord().getRecordingId());
    }

    @Test
    public void aCommentReachesTheServerWithItsTextAndShowsOnTheNextRead() {
        PlayDetailActivity detail = openFromFeed();

        detail.findViewById(R.id.lyt_comment).performClick();
        // The input dialog fragment exists before its dialog does, so both are waited for before
        // its views are used.
        StartRunner.settleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("CommentInputDialogFragment") instanceof DialogFragment
                && ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("CommentInputDialogFragment")).getDialog() != null);
        DialogFragment input = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("CommentInputDialogFragment");
        ((TextView) input.getDialog().findViewById(R.id.edt_comment_input)).setText("What a finish");
        input.getDialog().findViewById(R.id.txt_comment_send).performClick();
        StartRunner.settleUntil(() -> StartRunner.server().data().getAsJsonArray("comments").toString().contains("What a finish"));

        // A new page built from the same intent reads the comments again, so the text must come
        // back from the server.
        PlayDetailActivity again = Robolectric.buildActivity(PlayDetailActivity.class, detail.getIntent()).setup().get();
        StartRunner.settleUntil(() -> texts(again.getWindow().getDecorView(), new ArrayList<>()).contains("What a finish"));
        assertTrue(texts(again.getWindow().getDecorView(), new ArrayList<>()).contains("What a finish"));
    }

    @Test
    public void aCommentsLikeIsKeptAndCountedOnTheNextRead() {
        com.lorrenia.quasato.api.QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();
        List<com.lorrenia.quasato.comment.bean.CommentBean> read = new ArrayList<>();
        // Likes c2 and only then, in onNext, reads r3's comments, so the read always follows the
        // like.
        client.likeComment("c2", new io.reactivex.observers.DisposableObserver<com.lorrenia.framework.network.converter.EmptyResponse>() {
            @Override public void onNext(com.lorrenia.framework.network.converter.EmptyResponse done) {
                client.fetchRecordingComments("r3", new io.reactivex.observers.DisposableObserver<com.lorrenia.quasato.comment.bean.CommentBean>() {
                    @Override public void onNext(com.lorrenia.quasato.comment.bean.CommentBean comments) { read.add(comments); }
                    @Override public void onError(Throwable e) { }
                    @Override public void onComplete() { }
                });
            }
            @Override public void onError(Throwable e) { }
            @Override public void onComplete() { }
        });
        StartRunner.settleUntil(() -> !read.isEmpty());

        CommentItemBean liked = null;
        for (CommentItemBean comment : read.get(0).getData()) if (comment.getCommentId().equals("c2")) liked = comment;
        assertTrue(liked.isLiked());
        // One like gives a count of 1, so c2 is expected to start with no likes.
        assertEquals(1, liked.getLikeCount());
    }

    @Test
    public void aRecordingThatIsGoneClosesItsPage() {
        PlayDetailActivity detail = openFromFeed();
        JsonObject r3 = null;
        for (JsonElement kept : StartRunner.server().data().getAsJsonArray("recordings")) {
            if (kept.getAsJsonObject().get("id").getAsString().equals("r3")) r3 = kept.getAsJsonObject();
        }
        // Renaming r3 in the server's data makes the lookup by its id fail when the page loads.
        r3.addProperty("id", "r3-deleted");
        try {
            PlayDetailActivity again = Robolectric.buildActivity(PlayDetailActivity.class, detail.getIntent()).setup().get();
            // Waits at most 40 steps of 250 ms, about 10 s, for the page to close.
            for (int i = 0; i < 40 && !again.isFinishing(); i++) StartRunner.settle(250);
            assertTrue(again.isFinishing());
        } finally {
            // Runs even when the assertion fails, so later tests still find r3.
            r3.addProperty("id", "r3");
        }
    }

    @Test
    public void anEmptyCommentIsRefusedAndNotKept() {
        List<String> refused = new ArrayList<>();
        // A comment of only a space must be refused with the server's message.
        QuasaToApplication.getAppComponent().getApiClient().postComment("r3", " ", new ApiSubscriber<CommentItemBean>() {
            @Override public void showError(int errorCode, String error) { refused.add(error); }
            @Override public void onNetworkError() { refused.add("network"); }
            @Override public void onFinish() { }
        });
        StartRunner.settleUntil(() -> !refused.isEmpty());

        assertEquals(java.util.Collections.singletonList("The comment is empty"), refused);
        // Every comment kept still has text once trimmed, so the blank one was never stored.
        for (JsonElement kept : StartRunner.server().data().getAsJsonArray("comments")) {
            assertTrue(kept.toString(), kept.getAsJsonObject().get("content").getAsString().trim().length() > 0);
        }
    }

    @Test
    public void aLikeIsKeptAndCountedOnTheNextRead() {
        PlayDetailActivity detail = openFromFeed();

        detail.findViewById(R.id.lyt_like).performClick();
        // Matches the JSON text, so it depends on target being written just before user_id.
        StartRunner.settleUntil(() -> StartRunner.server().data().getAsJsonArray("likes").toString().contains("\"target\":\"r3\",\"user_id\":\"1001\""));

        List<Recordings> read = new ArrayList<>();
        QuasaToApplication.getAppComponent().getApiClient().fetchRecordingRx("r3").subscribe(read::add);
        StartRunner.settleUntil(() -> !read.isEmpty());
        assertTrue(read.get(0).recording.has_liked);
        assertEquals(1, read.get(0).recording.likes);
    }

    @Test
    public void theSingerIsFollowedFromTheHeaderAndTheServerKeepsIt() {
        PlayDetailActivity detail = openFromFeed();
        View page = detail.getWindow().getDecorView();
        // The header first shows Following, so 1001 already follows 1002; unfollowing directly and
        // waiting for "Follow" lets the tap test the follow path.
        StartRunner.settleUntil(() -> texts(page, new ArrayList<>()).contains("Following"));
        assertTrue(texts(page, new ArrayList<>()).contains("Following"));
        UserManager.unfollow("test", "1002").subscribe(done -> { }, error -> { });
        StartRunner.settleUntil(() -> shown(page, "Follow") != null);

        tap(page, "Follow");

        String follow = "\"follower\":\"1001\",\"followee\":\"1002\"";
        StartRunner.settleUntil(() -> texts(page, new ArrayList<>()).contains("Following")
                && StartRunner.server().data().getAsJsonArray("follows").toString().contains(follow));
        assertTrue(texts(page, new ArrayList<>()).contains("Following"));
        List<Recordings> read = new ArrayList<>();
        QuasaToApplication.getAppComponent().getApiClient().fetchRecordingRx("r3").subscribe(read::add);
        StartRunner.settleUntil(() -> !read.isEmpty());
        assertTrue(read.get(0).user.isFollowed);
    }

    @Test
    public void aRepostFromTheRecordingsPageIsKeptAsThePostOfTheUser() {
        // SendService must be served for the composer's post to be sent.
        StartRunner.serve(SendService.class);
        PlayDetailActivity detail = openFromFeed();
        // The post count before the repost; the loop at the end waits up to 50 steps of 100 ms for
        // it to grow.
        int before = StartRunner.server().data().getAsJsonArray("feed_posts").size();

        detail.findViewById(R.id.lyt_repost).performClick();
        StartRunner.settleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("PlayDetailShareDialog") instanceof DialogFragment
                && ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("PlayDetailShareDialog")).getDialog() != null);
        DialogFragment menu = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("PlayDetailShareDialog");
        tap(menu.getDialog().getWindow().getDecorView(), "Repost");
        PicassoActivity composer = started(PicassoActivity.class);
        ((EditText) composer.findViewById(R.id.writing_edit_view)).setText("Listen to this one");
        StartRunner.settle(500);
        composer.findViewById(R.id.btn_next).performClick();
        JsonArray posts = StartRunner.server().data().getAsJsonArray("feed_posts");
        for (int i = 0; i < 50 && posts.size() == before; i++) StartRunner.settle(100);

        // The newest post is last in the array.
        JsonObject repost = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("repost", repost.get("type").getAsString());
        assertEquals("1001", repost.get("user_id").getAsString());
        assertEquals("3", repost.get("repost_id").getAsString());
        assertEquals("Listen to this one", repost.get("text").getAsString());
        // Removes the repost so later tests see only the data's own posts.
        posts.remove(posts.size() - 1);
    }

    @Test
    public void theMoreSheetsReportSendsAReportOfTheRecordingThatTheServerKeeps() {
        PlayDetailActivity detail = openFromFeed();
        detail.findViewById(R.id.play_detail_more_iv).performClick();
        DialogFragment[] sheet = new DialogFragment[1];
        // The more button opens the same PlayDetailShareDialog tag; the wait also needs its Report
        // entry to be shown.
        StartRunner.settleUntil(() -> (sheet[0] = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("PlayDetailShareDialog")) != null
                && sheet[0].getDialog() != null && shown(sheet[0].getDialog().getWindow().getDecorView(), "Report") != null);
        tap(sheet[0].getDialog().getWindow().getDecorView(), "Report");
        ReportActivity report = started(ReportActivity.class);
        ViewGroup reasons = report.findViewById(R.id.lyt_reason_list);
        StartRunner.settleUntil(() -> reasons.getChildCount() > 0);
        ((CheckBox) reasons.getChildAt(0).findViewById(R.id.cb_reason_check)).setChecked(true);
        report.findViewById(R.id.report_submit).performClick();
        StartRunner.settleUntil(() -> StartRunner.server().data().has("reports"));

        // Compared as an exact string, so the field order and the empty desc are both part of the
        // check.
        assertEquals("{\"report_type\":\"1\",\"reason_ids\":\"1\",\"desc\":\"\",\"id\":\"r3\",\"from\":\"1001\",\"path\":\"/newreport\"}",
                StartRunner.server().data().getAsJsonArray("reports").get(0).toString());
    }

    @Test
    public void theGiftButtonOpensThePanelAndASentGiftIsPaidToTheSinger() {
        PlayDetailActivity detail = openFromFeed();
        // the host plays the data's recordings to their end at once and the player repeats them, and each new play of a track
        // closes the panel (onMediaChanged): stop the player first
        PlayerController.getInstance().getPlayer().stop();
        StartRunner.settle(250);
        JsonObject kept = StartRunner.server().data().getAsJsonObject("live");
        StartRunner.server().data().add("live", kept.deepCopy());
        JsonObject live = StartRunner.server().data().getAsJsonObject("live");
        int sent = live.getAsJsonArray("gifts").size();

        detail.findViewById(R.id.lyt_gift).performClick();
        DialogFragment panel = null;
        // Polls up to 40 steps of 250 ms until the panel's dialog is showing.
        for (int i = 0; i < 40 && (panel == null || panel.getDialog() == null || !panel.getDialog().isShowing()); i++) {
            StartRunner.settle(250);
            panel = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("GiftSelectorFragment");
        }
        View root = panel.getDialog().getWindow().getDecorView();
        GiftSendLayout send = root.findViewById(com.lorrenia.live.R.id.gift_send_layout);
        // Waits up to 40 steps for the gift list to show "Rose"; it ends quietly, and the balance
        // wait that follows catches a panel that never loaded.
        for (int i = 0; i < 40 && !texts(root, new ArrayList<>()).contains("Rose"); i++) StartRunner.settle(250);
        // the balance comes with its own answer
        StartRunner.settleUntil(() -> texts(root, new ArrayList<>()).contains("500"));
        assertTrue(texts(root, new ArrayList<>()).contains("500"));
        // Clicks the second child of the GiftSendLayout.
        send.getChildAt(1).performClick();
        for (int i = 0; i < 60 && live.getAsJsonArray("gifts").size() == sent; i++) StartRunner.settle(250);

        JsonObject gift = live.getAsJsonArray("gifts").get(sent).getAsJsonObject();
        assertEquals("1001", gift.get("from").getAsString());
        assertEquals("1002", gift.get("to").getAsString());
        assertEquals("r3", gift.get("live_id").getAsString());
        // The balance shown was 500 and is now 470, so the gift cost 30 gold.
        assertEquals(470, live.getAsJsonObject("balances").getAsJsonObject("1001").get("current_gold").getAsLong());
        // Puts the original live data back for later tests.
        StartRunner.server().data().add("live", kept);
    }
}
