/*
 * Opens the pick/bgm link with mode 6 through the router and hands the route page's intent on to
 * build CaptureActivity. It then polls until the template strip shows the two names the local
 * server keeps. names() reads the rows currently laid out, and started() takes the queued start
 * intent of a class without waiting. The server runs once per class, and each test signs in first.
 */
package com.quasato.lorrenia.capturelib.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.RouteJumpActivity;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.capture.ui.CaptureActivity;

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
 * The capture page in group mode (its link with mode 6) opens the group templates' strip, which
 * lists the templates that the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTemplatesTest {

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
    public void groupModeListsTheServersTemplates() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // This is the same pick/bgm route the music picker answers; mode=6 selects the group mode.
        assertTrue(UrlRouter.INSTANCE.openUrl(from, "imy://pick/bgm?mode=6"));
        Robolectric.buildActivity(RouteJumpActivity.class, started(RouteJumpActivity.class)).setup();
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, started(CaptureActivity.class)).setup().get();
        // The templates arrive from the server, so the test polls until both names are shown in
        // this order.
        StartRunner.settleUntil(() -> List.of("Stage duet", "Lakeside trio").equals(names(page)));

        assertEquals(List.of("Stage duet", "Lakeside trio"), names(page));
    }

    /** The names of the templates that the group mode's list shows (none before it shows). */
    private static List<String> names(Activity page) {
        RecyclerView list = page.findViewById(R.id.rv_templates_capturelib_fragment_group_loop_list);
        List<String> names = new ArrayList<>();
        // Before the group list exists, an empty list is returned, so the polling condition stays
        // false instead of throwing.
        if (list == null) return names;
        // measure(0, 0) is an unspecified spec for both sides. Laying out at 1080x400 creates the
        // child rows, and only rows that fit in that area are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 400);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_capturelib_item_group_template)).getText().toString());
        }
        return names;
    }

    /** The page of that class among those started since the last look. */
    private static Intent started(Class<? extends Activity> page) {
        // Unlike a waiting helper, this reads only intents already queued. Non-matching ones are
        // consumed on the way.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && page.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // The queue emptied without an intent for this class.
        throw new AssertionError(page.getName() + " not started");
    }
}
