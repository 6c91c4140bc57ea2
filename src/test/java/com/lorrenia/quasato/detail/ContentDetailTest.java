/*
 * Drives the post page, ContentActivity, and the pieces around it under Robolectric, against one
 * local server that StartRunner runs for the whole class. Before each test the providers and
 * player service start, the shared player is stopped and its queue cleared, and the test user
 * signs in. A page is reached either by building ContentActivity with an "sm_id" extra or by
 * clicking a feed row in MainActivity and building the page from the intent that click started.
 * The helpers texts and onScreen walk the view tree; each test hands a condition to settleUntil
 * and then asserts the same condition. keepPost adds posts to the server's feed_posts array, and
 * the tests that use it remove them in finally blocks so the data is unchanged for later tests.
 */
package com.lorrenia.quasato.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.detail.adapter.PreviewPagerAdapter;
import com.lorrenia.quasato.general.bean.tweet.ImageRespBean;
import com.lorrenia.quasato.detail.ui.RepostContentFragment;
import com.lorrenia.quasato.picture.PictureIdEvent;
import com.lorrenia.quasato.player.DispatchingPlayer;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.PlayerHolderKt;
import com.lorrenia.quasato.player.QuasaToPlayerService;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A post's page, opened from its row in the feed: a picture post shows its picture, text and comments; a text post's show on the screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {

    /**
     * One server serves every test in this class; stopServer ends it after the last test.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signIn() throws Exception {
        // The steps run in this order for each test: providers, the player service, the player
        // reset, then the sign-in.
        StartRunner.startProviders();
        StartRunner.serve(QuasaToPlayerService.class);
        // what earlier tests played stops and leaves the queue: the feed's floating player would turn its cover meanwhile
        if (PlayerController.getInstance().getPlayer() != null) PlayerController.getInstance().getPlayer().stop();
        PlayDataManager.INSTANCE.clear();
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /**
     * Walks the tree depth first, child index order, and adds the text of each shown TextView. A
     * ViewGroup that is not shown cuts off its whole subtree, and the list's order follows the
     * tree, so callers can compare positions with indexOf. It returns the list it was given, so
     * callers pass a fresh ArrayList.
     */
    private static List<String> texts(View view, List<String> shown) {
        if (view.isShown() && view instanceof TextView) shown.add(((TextView) view).getText().toString());
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
        return shown;
    }

    /** Whether a shown view that holds TEXT lies (its parents too) within the window. */
    private static boolean onScreen(View view, String text) {
        // A view that is hidden, or has no visible part inside the window, ends the search for its
        // whole subtree. Matching uses contains, so a TextView whose text only includes TEXT also
        // counts.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (onScreen(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Replacing the adapter's models with null must leave the pager with no pages and no crash on
     * its next measure.
     */
    @Test
    public void anImagePreviewGivenNoImagesAfterItsPagesShowsNoPage() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter();
        ImageRespBean image = new ImageRespBean();
        image.url = StartRunner.server().getAddress() + "/media/stage.jpg";
        adapter.setModels(List.of(image));
        pager.setAdapter(adapter);
        host.setContentView(pager);
        // Measuring at exactly 400 by 400 makes ViewPager populate its pages without a window
        // layout pass, so one model gives one child page.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        pager.measure(size, size);
        assertEquals(1, pager.getChildCount());

        adapter.setModels(null);
        // the pager lays out its pages again, as on its next frame
        pager.measure(size, size);
        // The adapter's count is checked after the second measure, once the pager has handled the
        // empty model list.
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void tappingThePausedFullScreenVideoPlaysItAgain() {
        DispatchingPlayer player = PlayerHolderKt.playerInstance;
        // a page of an earlier test may have left the shared player buffering, where it takes no new prepare
        player.stop();
        // The finally block stops the player again, so the next test finds it idle whether or not
        // the assertions pass.
        player.open(Uri.parse(StartRunner.server().getAddress() + "/media/r1.wav"), true, true, Collections.emptyMap());
        try {
            // Only exact progress values are compared: 21 while the clip plays, 23 once the
            // full-screen page has opened, and 21 again after the click on ttr_video.
            StartRunner.settleUntil(() -> player.getProgress() == 21);
            // the full screen page pauses what plays
            VideoActivity page = Robolectric.buildActivity(VideoActivity.class).setup().get();
            StartRunner.settleUntil(() -> player.getProgress() == 23);
            page.findViewById(R.id.ttr_video).performClick();
            StartRunner.settleUntil(() -> player.getProgress() == 21);
            assertEquals(21, player.getProgress());
        } finally {
            player.stop();
        }
    }

    @Test
    public void aPostOpenedFromTheLockScreenDismissesTheSecureKeyguard() {
        // Robolectric's KeyguardManager shadow now reports a secure keyguard, so the page opens as
        // on a locked device.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("sm_id", "4").putExtra("from_page_source", "locker")).setup().get();
        // Checks with a bit mask that FLAG_DISMISS_KEYGUARD is among the window's flags.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
    }

    /** Opens 1002's picture post t5 ("Stage lights"), the Following tab's newest row. */
    private static ContentActivity openFromFeed() {
        // The page is built from the exact intent the feed row started, so it gets the same extras
        // the feed put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.sing_view_pager);
        // A one-element array lets the lambda store the row it finds.
        View[] row = new View[1];
        StartRunner.settleUntil(() -> (row[0] = row(pager, "Tomas Reyes")) != null);
        row[0].performClick();
        // Peeking leaves the started intent in place, so the following getNextStartedActivity
        // still receives it.
        StartRunner.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ContentActivity.class, opened).setup().get();
    }

    /** The Following tab's first row that shows the text, or null while it shows none. */
    private static View row(ViewPager pager, String text) {
        // Any missing link (no adapter, no cached first tab, or no tab view yet) leaves rows null;
        // the loop then runs zero times and null is returned, so the caller keeps polling.
        Fragment tab = pager.getAdapter() == null ? null : ((TrendPagerAdapter) pager.getAdapter()).getCachedFragment(0);
        RecyclerView rows = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.trend_recycler);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            // Only the RecyclerView's current children are searched, so a row that is not laid out
            // is not found.
            if (texts(rows.getChildAt(i), new ArrayList<>()).contains(text)) return rows.getChildAt(i);
        }
        return null;
    }

    /** A post of 1003's, older than the feed's, kept on the server until the test removes it. */
    private static JsonObject keepPost(String id, String type, String text) {
        // The same JsonObject is returned, so a test can add fields to it after it is already in
        // feed_posts and later remove that exact object.
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("user_id", "1003");
        post.addProperty("type", type);
        post.addProperty("text", text);
        post.addProperty("create_time", 1765600000L);
        // The post goes straight into the server's live data, with no request, and stays there
        // until the caller removes it.
        StartRunner.server().data().getAsJsonArray("feed_posts").add(post);
        return post;
    }

    private static ContentActivity openPost(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("sm_id", id);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /** The reposted post's part that the repost's page placed, or null while there is none. */
    private static Fragment repostedPart(ContentActivity page) {
        // Returns the child fragment placed in lyt_repost_content by the first added
        // RepostContentFragment; null while no such fragment is added or it has no child there.
        for (Fragment content : page.getSupportFragmentManager().getFragments()) {
            if (content instanceof RepostContentFragment && content.isAdded()) return content.getChildFragmentManager().findFragmentById(R.id.lyt_repost_content);
        }
        return null;
    }

    @Test
    public void aPicturePostOpensItsPageWithItsTextAndAKeptComment() {
        ContentActivity page = openFromFeed();
        StartRunner.settleUntil(() -> texts(page.getWindow().getDecorView(), new ArrayList<>()).contains("Stage lights"));
        List<String> shown = texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Stage lights"));

        page.findViewById(R.id.lyt_comment).performClick();
        StartRunner.settleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("CommentInputFragment") != null);
        DialogFragment input = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("CommentInputFragment");
        // A DialogFragment that has a dialog keeps its views in the dialog's window; otherwise
        // they sit under the fragment's own view.
        View root = input.getDialog() != null ? input.getDialog().getWindow().getDecorView() : input.getView();
        ((TextView) root.findViewById(R.id.edt_comment_input)).setText("Bright and warm");
        root.findViewById(R.id.txt_comment_send).performClick();
        // The comment counts as sent only when the server's comments array holds its text.
        StartRunner.settleUntil(() -> StartRunner.server().data().getAsJsonArray("comments").toString().contains("Bright and warm"));

        // A second page built from the same intent loads the post again, so the comment and the
        // count "Comments 1" must come from the server, not from the first page's state.
        ContentActivity again = Robolectric.buildActivity(ContentActivity.class, page.getIntent()).setup().get();
        StartRunner.settleUntil(() -> texts(again.getWindow().getDecorView(), new ArrayList<>()).containsAll(Arrays.asList("Bright and warm", "Comments 1")));
        List<String> reread = texts(again.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(reread.toString(), reread.contains("Bright and warm") && reread.contains("Comments 1"));
    }

    @Test
    public void aTextPostShowsItsTextAndNewestCommentOnTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("sm_id", "4");
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // Both the post's text and its comment must lie inside the window, not only exist in the
        // tree.
        StartRunner.settleUntil(() -> onScreen(root, "Who wants a duet tonight?") && onScreen(root, "Count me in"));
        assertTrue(texts(root, new ArrayList<>()).toString(), onScreen(root, "Who wants a duet tonight?") && onScreen(root, "Count me in"));
        assertTrue(page.findViewById(R.id.lyt_comment).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void likingAPostShowsItsNewCountAsAWholeNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("sm_id", "4");
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        StartRunner.settleUntil(() -> onScreen(page.getWindow().getDecorView(), "Who wants a duet tonight?"));
        TextView likes = page.findViewById(R.id.txt_like);
        // The label's text before the tap is kept so the wait below ends as soon as the text
        // changes.
        String before = likes.getText().toString();
        page.findViewById(R.id.lyt_like).performClick();
        StartRunner.settleUntil(() -> !likes.getText().toString().equals(before));
        // The regex takes digits only before " Likes", so a count with a decimal point or other
        // characters fails.
        assertTrue(likes.getText().toString(), likes.getText().toString().matches("\\d+ Likes"));
    }

    @Test
    public void anotherPicturesDeletionLeavesAPostsPageOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("sm_id", "4");
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // as the picture page's delete tells the other screens that 1002's picture t5 is gone
        RxBus.getDefault().post(new PictureIdEvent("t5"));
        // Idling the main looper runs the work posted for the event before the page's state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!page.isFinishing());
    }

    @Test
    public void aTextPostWithAnEmptyPictureListShowsItsText() {
        JsonObject post = keepPost("t-words", "text", "Just words tonight");
        // The post carries an images field holding an empty array, not a missing field.
        post.add("images", new JsonArray());
        try {
            View root = openPost("t-words").getWindow().getDecorView();
            StartRunner.settleUntil(() -> onScreen(root, "Just words tonight"));
            assertTrue(texts(root, new ArrayList<>()).toString(), onScreen(root, "Just words tonight"));
        } finally {
            StartRunner.server().data().getAsJsonArray("feed_posts").remove(post);
        }
    }

    @Test
    public void aRepostsPagePlacesThePostItReposts() {
        JsonObject post = keepPost("t-repost", "repost", "Join them");
        // The repost points at post "4", the same post the text-post tests open.
        post.addProperty("repost_id", "4");
        try {
            ContentActivity page = openPost("t-repost");
            StartRunner.settleUntil(() -> repostedPart(page) != null);
            Fragment part = repostedPart(page);
            // The reposted part must exist and have created its view; the fragment's string form
            // is the failure message.
            assertTrue(String.valueOf(part), part != null && part.getView() != null);
        } finally {
            StartRunner.server().data().getAsJsonArray("feed_posts").remove(post);
        }
    }
}
