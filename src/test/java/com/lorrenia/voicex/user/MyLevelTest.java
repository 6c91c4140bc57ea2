/*
 * Checks the me tab's level row and the level page built from the server's experience data for
 * user 1001. open builds MyLevelActivity and polls until its list has items, so every check reads
 * the server's answer. The second test raises 1001's experience in the shared data and restores it
 * in finally, because the server lives for the whole class. rewardDetail reads a reward's lock
 * status through the dialog its row opens.
 */
package com.lorrenia.voicex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.R;
import com.lorrenia.quasato.connect.activity.FindFriendActivity;
import com.lorrenia.voicex.activity.MainTabActivity;
import com.lorrenia.voicex.user.activity.MyLevelActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The me tab's level row and the level page against the server stand-in, signed in as 1001 (350 exp in data.json: level 3 of 5). */
@RunWith(RobolectricTestRunner.class)
public class MyLevelTest {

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
    public void theMeTabsLevelRowOpensTheServersLevelAndTasks() {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The main tab's ids are written with the full com.lorrenia.quasato.R, since the imported
        // R is the user module's, which holds the level page's ids.
        main.<TabLayout>findViewById(com.lorrenia.quasato.R.id.main_tabs).getTabAt(2).select();
        StartRunner.settleUntil(() -> main.findViewById(com.lorrenia.quasato.R.id.tv_user_name) != null
                && "Mira Stone".equals(text(main, com.lorrenia.quasato.R.id.tv_user_name)));
        // the me tab shows the signed-in user from the server
        assertEquals("Mira Stone", text(main, com.lorrenia.quasato.R.id.tv_user_name));
        main.findViewById(com.lorrenia.quasato.R.id.rl_level).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The recorded intent is reused below, so the page gets whatever extras the level row
        // sets.
        assertEquals(MyLevelActivity.class.getName(), opened.getComponent().getClassName());

        Activity page = open(opened);
        // 350 against 600 is the progress toward level 4, which the next-level text ends with.
        assertEquals("350 / 600 EXP", text(page, R.id.next_level_exp));
        assertTrue(text(page, R.id.next_level).endsWith("4"));
        RecyclerView list = page.findViewById(R.id.recy_list);
        // the tasks' title and list, the rewards' title and list
        assertEquals(4, list.getAdapter().getItemCount());
        // Child 1 is the task list row; this holds while the list sits at its top with the first
        // rows laid out.
        RecyclerView tasks = list.getChildAt(1).findViewById(R.id.recycler_view);
        assertEquals(3, tasks.getAdapter().getItemCount());
        TextView sentGift = tasks.getChildAt(1).findViewById(R.id.task_status);
        // The second task is already done, so its button reads Done and is disabled, while the
        // first task can still be tapped.
        assertEquals("Done", sentGift.getText().toString());
        assertFalse(sentGift.isEnabled());
        assertTrue(tasks.getChildAt(0).findViewById(R.id.task_status).isEnabled());
        // a task to do opens its page and the level page closes
        tasks.getChildAt(2).findViewById(R.id.task_status).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindFriendActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theTopLevelShowsNoProgressToANextOne() {
        JsonObject exp = StartRunner.server().data().getAsJsonObject("voicex").getAsJsonObject("exp");
        // 1200 exp reaches level 5, the top level, so there is no next level to show progress
        // toward.
        exp.addProperty("1001", 1200);
        try {
            Activity page = open(new Intent(RuntimeEnvironment.getApplication(), MyLevelActivity.class));
            assertTrue(text(page, R.id.my_level).endsWith("5"));
            // INVISIBLE rather than GONE, so the bar and the text keep their space in the layout.
            assertEquals(View.INVISIBLE, page.findViewById(R.id.view_experience).getVisibility());
            assertEquals(View.INVISIBLE, page.findViewById(R.id.next_level_exp).getVisibility());
        } finally {
            // Restores 1001's 350 exp even when an assertion fails, so the other tests still see
            // level 3.
            exp.addProperty("1001", 350);
        }
    }

    @Test
    public void aRewardShowsWhetherTheUsersLevelUnlocksIt() {
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), MyLevelActivity.class));
        RecyclerView list = page.findViewById(R.id.recy_list);
        // The rewards list is the fourth item and may be off screen, so the list scrolls to it and
        // reads it by adapter position, not by child index.
        list.scrollToPosition(3);
        StartRunner.settle(200);
        RecyclerView rewards = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recycler_view);
        // level 3: the level 2 badge is unlocked, the level 4 frame is not
        assertEquals("Unlocked", rewardDetail(rewards, 0));
        assertEquals("Unlocks at Lv.4", rewardDetail(rewards, 1));
    }

    /** The lock status that the reward's detail dialog shows when its row is tapped. */
    private static String rewardDetail(RecyclerView rewards, int position) {
        // Tapping a reward row opens its detail dialog. The dialog is dismissed after reading, so
        // the next call reads its own dialog.
        rewards.getChildAt(position).performClick();
        StartRunner.settle(100);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String status = dialog.<TextView>findViewById(R.id.reward_lock_status).getText().toString();
        dialog.dismiss();
        return status;
    }

    /** The level page once the server's level data shows on it. */
    private static Activity open(Intent intent) {
        Activity page = Robolectric.buildActivity(MyLevelActivity.class, intent).setup().get();
        // Polls up to 200 rounds of 50 for the list's first items, then settles 200 more so the
        // nested lists bind before the checks.
        for (int i = 0; i < 200 && page.<RecyclerView>findViewById(R.id.recy_list).getAdapter().getItemCount() == 0; i++) {
            StartRunner.settle(50);
        }
        StartRunner.settle(200);
        return page;
    }

    private static String text(Activity page, int id) {
        return page.<TextView>findViewById(id).getText().toString();
    }
}
