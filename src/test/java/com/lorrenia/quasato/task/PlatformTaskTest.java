package com.lorrenia.quasato.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The daily tasks page (imy://platformtasks, which the gift panels open when coins are short): the server's tasks and
 * the user's points; a box that the points reached is opened once.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTaskTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTasksShowTheServersPointsAndAReachedBoxOpensOnce() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.INSTANCE.openUrl(host, "imy://platformtasks");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlatformTaskActivity.class.getName(), intent.getComponent().getClassName());
        PlatformTaskActivity page = Robolectric.buildActivity(PlatformTaskActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_tasks);
        StartRunner.settleUntil(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1);
        // 1001 did two of the three tasks today (40 points), and has 80 from earlier days this week
        assertEquals("40", text(list.getChildAt(0), R.id.txt_points_num));
        assertEquals("120", text(list.getChildAt(0), R.id.txt_weekly_points_num));
        assertEquals("Sing a song", text(list.getChildAt(1), R.id.txt_task_title));
        assertEquals("Done", text(list.getChildAt(1), R.id.txt_task_action));

        // the day's box at 40 points is reached; a double tap claims it twice, and the server opens it once
        ViewGroup boxes = list.getChildAt(0).findViewById(R.id.task_top_progress_img_layout);
        View box = ((ViewGroup) boxes.getChildAt(1)).getChildAt(0);
        box.performClick();
        box.performClick();
        StartRunner.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowToast.getTextOfLatestToast() != null);
        Dialog award = ShadowDialog.getLatestDialog();
        assertEquals("10 coins", ((TextView) award.findViewById(android.R.id.message)).getText().toString());
        assertEquals("This award has been received", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StartRunner.server().count("platform_task_claims", "user_id", "1001"));
    }
}
