/*
 * Drives the album entry's deep link hop by hop. Robolectric records each started activity without
 * building it, so every hop reads the intent just started and builds that page from it. The chain
 * runs from the router, to RouteJumpActivity, to the bridge page, and then to the album. The
 * second test reuses the first to reach the album. It then picks the last grid item and follows
 * the edit page's Next to the post page, checking that the picked file's path arrives in the post
 * intent. The local server runs once per class, and each test signs in first.
 */
package com.quasato.lorrenia.capturelib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.photoalbum.MatisseActivity;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.RouteJumpActivity;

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
 * The trend tab's album entry (imy://publish/library, which the capture service registers when the
 * app starts it, behind the sign-in check): for a signed-in user it opens the capture library's
 * bridge page, which opens the album and closes; a picture picked there goes through the capture's
 * edit page, whose Next opens its post page (SongNavigator.toPublish, which the app module answers).
 */
@RunWith(RobolectricTestRunner.class)
public class PublishLibraryTest {

    /** The album that the last opening of the entry started. */
    private Intent lastAlbum;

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
    public void theAlbumEntryOpensTheAlbum() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openUrl reports whether the router handled the link, so an unregistered URL fails here
        // rather than later.
        assertTrue(UrlRouter.INSTANCE.openUrl(from, DeepLinks.BUILDER.getPublishLibraryUrl()));
        // The route page has to be set up so that it starts its target. That started intent is
        // what the next line looks for.
        Robolectric.buildActivity(RouteJumpActivity.class, started(RouteJumpActivity.class)).setup();
        Intent opened = started(SMMediaBridgeActivity.class);

        // The permission is granted before the bridge is built, so the bridge's setup runs with
        // storage access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SMMediaBridgeActivity bridge = Robolectric.buildActivity(SMMediaBridgeActivity.class, opened).setup().get();

        // The intent is kept in a field so that the second test, which calls this method, can
        // build the album from it.
        lastAlbum = started(MatisseActivity.class);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void aPicturePickedInTheAlbumGoesThroughItsEditPageToItsPostPage() throws IOException {
        // A 64x64 PNG is written into DCIM/Camera before the album opens, so the album has a
        // picture on the device to list.
        java.io.File camera = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(camera, "beach.png"))) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The edit page binds the post sender's service, so that service must be served before the
        // edit page opens.
        StartRunner.serve(com.lorrenia.quasato.general.publish.SendService.class);
        theAlbumEntryOpensTheAlbum();
        MatisseActivity album = Robolectric.buildActivity(MatisseActivity.class, lastAlbum).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = album.findViewById(com.lorrenia.photoalbum.R.id.rv_media_photoalbum_activity_matisse);
        // The grid fills after loading, so the test waits until the adapter exists and has at
        // least one item.
        StartRunner.settleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Without an exact measure and layout the grid has no child views, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 1200);
        // The last position is clicked; the final assertion expects its path to end with
        // beach.png.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        album.findViewById(com.lorrenia.photoalbum.R.id.tv_done_photoalbum_activity_matisse).performClick();

        com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity edit = Robolectric.buildActivity(
                com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity.class,
                started(com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity.class)).setup().get();
        // This gives the edit page's posted work 300 ms before Next is tapped.
        StartRunner.settle(300);
        edit.findViewById(R.id.tv_next_capturelib_fragment_picture_edit).performClick();

        Intent post = started(com.lorrenia.quasato.lofter.post.activity.CapturePostActivity.class);
        com.quasato.lorrenia.capturefacade.bean.CaptureInfo capture = post.getParcelableExtra("capture_info");
        assertTrue(capture.getPictureInfo().getPictureList().get(0).getOriginPath().endsWith("beach.png"));
    }

    /** The page of that class among those started since the last look (others, as the start's, are passed over), waited for (a page may start it off the main thread). */
    private static Intent started(Class<? extends Activity> page) {
        // seen lists the components passed over, for the failure message. found is a one-element
        // array because the lambda cannot assign a local variable.
        List<String> seen = new ArrayList<>();
        Intent[] found = new Intent[1];
        StartRunner.settleUntil(() -> {
            // Draining the queue consumes intents of other classes too, so a later call will not
            // see them.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && page.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
                seen.add(String.valueOf(next.getComponent()));
            }
            return false;
        });
        // If the wait ends without a match, the error names every component that was started
        // instead.
        if (found[0] == null) throw new AssertionError(page.getName() + " not started; started: " + seen);
        return found[0];
    }
}
