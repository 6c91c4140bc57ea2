package com.lorrenia.quasato.lofter.post.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.general.publish.SendService;
import com.lorrenia.quasato.lofter.post.service.PicassoPostService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A post from the trend tab's create menu: its text entry opens the post composer by its link; a
 * post with text reaches the server, which keeps it among the user's posts, and so does one whose
 * text is drawn on a picture background (its picture kept too); an empty one is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPostTest {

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
        StartRunner.serve(SendService.class);
    }

    @Test
    public void theCreateMenusTextPostReachesTheServer() {
        PicassoActivity page = openComposer();
        ((EditText) page.findViewById(R.id.writing_edit_view)).setText("Singing tonight at nine");
        StartRunner.settle(500);
        JsonArray posts = StartRunner.server().data().getAsJsonArray("feed_posts");
        int before = posts.size();
        page.findViewById(R.id.btn_next).performClick();
        // the send job leaves the manager after the post: the next test's send waits for that
        StartRunner.settleUntil(() -> posts.size() > before && page.isFinishing() && com.lorrenia.quasato.general.publish.JobManager.INSTANCE.isIdle());

        JsonObject last = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("Singing tonight at nine", last.get("text").getAsString());
        assertEquals("1001", last.get("user_id").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPictureOnABackgroundReachesTheServer() throws IOException {
        PicassoActivity page = openComposer();
        RecyclerView backgrounds = page.findViewById(R.id.chose_recycler);
        // between a space at each end: the entry that clears the background, then the server's three
        StartRunner.settleUntil(() -> backgrounds.getAdapter().getItemCount() == 6);
        assertEquals(6, backgrounds.getAdapter().getItemCount());
        backgrounds.measure(0, 0);
        backgrounds.layout(0, 0, 2000, 200);
        backgrounds.findViewHolderForAdapterPosition(3).itemView.performClick();
        // the background's picture is fetched before the text goes on it
        StartRunner.settleUntil(() -> page.findViewById(R.id.writing_edit_txt_view).getBackground() instanceof android.graphics.drawable.NinePatchDrawable);
        ((EditText) page.findViewById(R.id.writing_edit_txt_view)).setText("Pink night");
        StartRunner.settle(500);
        int before = StartRunner.server().data().getAsJsonArray("feed_posts").size();
        page.findViewById(R.id.btn_next).performClick();
        // the host's part: the picture post's service that the page starts is run
        Intent started = StartRunner.nextStartedService(PicassoPostService.class);
        Robolectric.buildIntentService(PicassoPostService.class, started).create().handleIntent();
        JsonArray posts = StartRunner.server().data().getAsJsonArray("feed_posts");
        for (int i = 0; i < 100 && posts.size() == before; i++) {
            StartRunner.settle(100);
        }

        JsonObject last = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("image", last.get("type").getAsString());
        assertEquals("1001", last.get("user_id").getAsString());
        // the text is drawn into the picture, which the server keeps and serves
        String picture = last.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString();
        try (InputStream served = new URL(picture).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPostWithNoContentIsNotSent() {
        int before = StartRunner.server().data().getAsJsonArray("feed_posts").size();
        PicassoActivity page = openComposer();
        page.findViewById(R.id.btn_next).performClick();
        // the page tells that it sent nothing
        StartRunner.settleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);

        assertEquals(before, StartRunner.server().data().getAsJsonArray("feed_posts").size());
        assertFalse(page.isFinishing());
    }

    /** The composer as the trend tab's create menu opens it: by the text post's link. */
    private static PicassoActivity openComposer() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UrlRouter.INSTANCE.openUrl(from, DeepLinks.BUILDER.getCreationUrl("")));
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(PicassoActivity.class.getName(), opened.getComponent().getClassName());
        PicassoActivity page = Robolectric.buildActivity(PicassoActivity.class, opened).setup().get();
        StartRunner.settle(1_000);
        return page;
    }
}
