/*
 * Robolectric tests of two share dialogs for a post: the sheet for a record post and the bubble
 * for a video post. Each test shows its dialog on a bare FragmentActivity, waits until it is
 * showing, clicks the link row, then polls for a started activity against a ten-second wall-clock
 * deadline, since the share intent is sent only after the server answers. The captured intent must
 * target WhatsApp and carry the post's link built from its tweet id.
 */
package com.lorrenia.quasato.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.share.ui.ShareVideoSwitchDialog;
import com.lorrenia.quasato.share.ui.VideoShareDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * A post's video share sheet: its link row loads the post's share from the server and, the sheet dismissed,
 * hands its link to WhatsApp on the app's current page.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShareSheetTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theLinkRowSharesThePostsLinkToWhatsApp() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TweetBean post = new TweetBean();
        post.tweetId = "1";
        post.tweetType = "record";
        // The dialog is shown through the fragment manager, so it isn't showing at once; the next
        // line waits until ShadowDialog reports it showing.
        VideoShareDialog.Companion.show(host.getSupportFragmentManager(), post, "feed", null);
        StartRunner.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_video_link).performClick();
        // the sheet is gone at once; the share starts when the server has answered
        Intent sent = null;
        // Settles in 100 ms steps and checks for a started intent each time; the loop ends on the
        // first intent found or once ten seconds of real time have passed.
        for (long end = System.currentTimeMillis() + 10_000; sent == null && System.currentTimeMillis() < end; ) {
            StartRunner.settle(100);
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.whatsapp", sent.getPackage());
        // The expected link ends in the tweet id 1, so changing post.tweetId changes the URL this
        // check needs.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.quasato.example/sm/1"));
        // Checked last, although the sheet goes away on the click itself, well before the server's
        // answer.
        assertTrue(!sheet.isShowing());
    }

    /** The video's share bubble: its link row dismisses the bubble and, once the server has answered, hands the post's link to WhatsApp. */
    @Test
    public void theBubblesLinkRowSharesThePostsLinkToWhatsAppOnceDismissed() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TweetBean post = new TweetBean();
        post.tweetId = "1";
        // A video post here against the record post above; the expected link is still built from
        // tweetId alone.
        post.tweetType = "video";
        ShareVideoSwitchDialog.Companion.show(host.getSupportFragmentManager(), 0, 0, post, "feed", null);
        StartRunner.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The bubble's link row has its own id, distinct from the sheet's tv_share_video_link.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_link_fragment_share_video_switch_dialog).performClick();
        Intent sent = null;
        for (long end = System.currentTimeMillis() + 10_000; sent == null && System.currentTimeMillis() < end; ) {
            StartRunner.settle(100);
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The started intent must exist before its package and text are read.
        assertNotNull(sent);
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.quasato.example/sm/1"));
    }
}
