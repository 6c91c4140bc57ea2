package com.lorrenia.quasato.lofter.post.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.baserecord.model.EditPictureItemInfo;
import com.lorrenia.framework.App;
import com.lorrenia.framework.cache.DiskCacheManager;
import com.lorrenia.framework.route.SongNavigator;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.publish.JobManager;
import com.lorrenia.quasato.general.publish.SendService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The post page of a capture, as the capture's edit page opens it (SongNavigator.toCapturePost,
 * which the app module answers): it shows the capture's picture under the text; a post left
 * unsent keeps its text for the next capture's post page; a post, kept first as a capture draft by
 * the capture service, reaches the server with its text and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CapturePostTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    public void theEditPagesCaptureOpensItsPostPageWithItsPicture() throws IOException {
        CapturePostActivity page = openPostPage();

        RecyclerView pictures = page.findViewById(R.id.image_list);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getAdapter().getItemCount());
    }

    @Test
    public void aPostLeftUnsentKeepsItsTextForTheNext() throws IOException {
        CapturePostActivity page = openPostPage();
        ((EditText) page.findViewById(R.id.writing_edit_view)).setText("Night swim");
        page.onBackPressed();
        StartRunner.settleUntil(page::isFinishing);
        assertTrue(page.isFinishing());

        CapturePostActivity next = openPostPage();
        // the kept text is written into the field off the main thread
        StartRunner.settleUntil(() -> "Night swim".equals(((EditText) next.findViewById(R.id.writing_edit_view)).getText().toString()));
        assertEquals("Night swim", ((EditText) next.findViewById(R.id.writing_edit_view)).getText().toString());
    }

    @Test
    public void aPostTakesTextUpToTheFullLimitOf140() throws IOException {
        DiskCacheManager.getInstance().remove(App.INSTANCE, "key_capture_post"); // no kept text to write over the field later
        CapturePostActivity page = openPostPage();
        EditText text = page.findViewById(R.id.writing_edit_view);
        text.setText("a".repeat(139));
        text.append("b");
        assertEquals("a".repeat(139) + "b", text.getText().toString());
    }

    @Test
    public void aPostWithTextAndItsPictureReachesTheServer() throws IOException {
        CapturePostActivity page = openPostPage();
        ((EditText) page.findViewById(R.id.writing_edit_view)).setText("Night swim");
        JsonArray posts = StartRunner.server().data().getAsJsonArray("feed_posts");
        int before = posts.size();
        page.findViewById(R.id.tv_post).performClick();
        for (int i = 0; i < 100 && posts.size() == before; i++) {
            StartRunner.settle(100);
        }

        JsonObject last = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("Night swim", last.get("text").getAsString());
        assertEquals("1001", last.get("user_id").getAsString());
        assertEquals(1, last.getAsJsonArray("images").size());
        assertTrue(page.isFinishing());
        for (int i = 0; i < 100 && !JobManager.INSTANCE.isIdle(); i++) {
            StartRunner.settle(100); // the send job leaves the manager after the post: the next test's send waits for that
        }
    }

    /** A picture capture handed on by its edit page, and the post page that it opens, once it shows the picture. */
    private CapturePostActivity openPostPage() throws IOException {
        File picture = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureInfo capture = new CaptureInfo(System.currentTimeMillis(), 2, 1);
        capture.getPictureInfo().getPictureList().add(new EditPictureItemInfo(picture.getPath(), picture.getPath()));
        Activity editPage = Robolectric.buildActivity(Activity.class).setup().get();

        SongNavigator.INSTANCE.toCapturePost(editPage, capture);

        Intent opened = shadowOf(editPage).getNextStartedActivity();
        assertEquals(CapturePostActivity.class.getName(), opened.getComponent().getClassName());
        CapturePostActivity page = Robolectric.buildActivity(CapturePostActivity.class, opened).setup().get();
        StartRunner.settleUntil(() -> ((RecyclerView) page.findViewById(R.id.image_list)).getAdapter().getItemCount() == 1);
        return page;
    }
}
