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
 * bridge page, which opens the album and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishLibraryTest {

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
        assertTrue(UrlRouter.INSTANCE.openUrl(from, DeepLinks.BUILDER.getPublishLibraryUrl()));
        Robolectric.buildActivity(RouteJumpActivity.class, started(RouteJumpActivity.class)).setup();
        Intent opened = started(SMMediaBridgeActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SMMediaBridgeActivity bridge = Robolectric.buildActivity(SMMediaBridgeActivity.class, opened).setup().get();

        started(MatisseActivity.class);
        assertTrue(bridge.isFinishing());
    }

    /** The page of that class among those started since the last look (others, as the start's, are passed over). */
    private static Intent started(Class<? extends Activity> page) {
        List<String> seen = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && page.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            seen.add(String.valueOf(next.getComponent()));
        }
        throw new AssertionError(page.getName() + " not started; started: " + seen);
    }
}
