/*
 * Checks the me tab's counts, its new-fans badge, the friends list and the wallet entry, against a
 * server shared by the whole class. Each test signs in again before it runs. openMeTab builds
 * MainTabActivity, selects the third tab and polls until the friends count is no longer 0, which
 * marks the server's profile as arrived. Rows are read through count, which takes the number text
 * inside a row.
 */
package com.lorrenia.voicex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.purchase.activity.google.GooglePruchaseAct;
import com.lorrenia.voicex.activity.MainTabActivity;
import com.lorrenia.voicex.activity.VoiceXFriendsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The me tab against the server stand-in, signed in as 1001 (data.json: followed by 1002 and 1003, following 1002). */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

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
    public void theMeTabShowsTheServersCountsAndNewFansOnce() {
        Activity main = openMeTab();
        assertEquals("2", count(main, R.id.ptl_fans));
        assertEquals("1", count(main, R.id.ptl_following));
        // Friends counts only mutual follows, so 1002 alone gives 1.
        assertEquals("1", count(main, R.id.ptl_friends));
        // both fans are new on the first visit; on the next they are not
        TextView newFans = main.findViewById(R.id.ptl_fans).findViewById(R.id.item_new_addon);
        assertEquals(View.VISIBLE, newFans.getVisibility());
        assertEquals("2", newFans.getText().toString());
        // This is a second MainTabActivity in the same test. Its badge is expected gone, so the
        // fans seen on the first visit stay seen beyond that activity.
        Activity again = openMeTab();
        // the tab shows its kept profile before the server's answer
        StartRunner.settleUntil(() -> again.findViewById(R.id.ptl_fans).findViewById(R.id.item_new_addon).getVisibility() == View.GONE);
        assertEquals("2", count(again, R.id.ptl_fans));
        // The fan count stays 2; only the badge changes between visits.
        assertEquals(View.GONE, again.findViewById(R.id.ptl_fans).findViewById(R.id.item_new_addon).getVisibility());
    }

    @Test
    public void theFriendsRowListsTheUsersFriendsFromTheServer() {
        Activity main = openMeTab();
        main.findViewById(R.id.ptl_friends).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceXFriendsActivity.class.getName(), opened.getComponent().getClassName());
        // The friends page is built from the recorded intent, since Robolectric does not launch
        // it.
        Activity page = Robolectric.buildActivity(VoiceXFriendsActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_followee);
        // Waits for the first rows, then settles a further 200 so that any late rows would show in
        // the count.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            StartRunner.settle(50);
        }
        StartRunner.settle(200);
        // 1001 and 1002 follow each other; 1003 only follows 1001
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(list.getChildAt(0), "Tomas Reyes"));
    }

    @Test
    public void theWalletEntryOpensTheLinkThatTheServersProfileGives() {
        Activity main = openMeTab();
        main.findViewById(R.id.ll_wallet).performClick();
        // The intent started by the click is checked only for its target class.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // data.json's wallet link, imy://recharge
        assertEquals(GooglePruchaseAct.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Searches depth-first for a view with exactly this text, whether shown or not.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Activity openMeTab() {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Tab index 2 is the me tab. Its rows may still be null right after selecting, which the
        // loop allows for.
        main.<TabLayout>findViewById(R.id.main_tabs).getTabAt(2).select();
        // the profile's answer, bounded for a loaded machine
        for (int i = 0; i < 200 && (main.findViewById(R.id.ptl_friends) == null || count(main, R.id.ptl_friends).equals("0")); i++) {
            StartRunner.settle(50);
        }
        // A further 200 after the count appears lets the other rows and the badge catch up. If the
        // count stays 0, the loop ends after 200 rounds and the test reads whatever is shown.
        StartRunner.settle(200);
        return main;
    }

    private static String count(Activity main, int row) {
        // Each row holds its number in an item_num view, and the text is returned as shown, so
        // counts are compared as strings.
        return main.findViewById(row).<TextView>findViewById(R.id.item_num).getText().toString();
    }
}
