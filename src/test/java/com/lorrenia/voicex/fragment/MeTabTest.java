package com.lorrenia.voicex.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.voicex.activity.MainTabActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals("1", count(main, R.id.ptl_friends));
        // both fans are new on the first visit; on the next they are not
        TextView newFans = main.findViewById(R.id.ptl_fans).findViewById(R.id.item_new_addon);
        assertEquals(View.VISIBLE, newFans.getVisibility());
        assertEquals("2", newFans.getText().toString());
        main = openMeTab();
        assertEquals("2", count(main, R.id.ptl_fans));
        assertEquals(View.GONE, main.findViewById(R.id.ptl_fans).findViewById(R.id.item_new_addon).getVisibility());
    }

    private static Activity openMeTab() {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.<TabLayout>findViewById(R.id.main_tabs).getTabAt(2).select();
        // the profile's answer, bounded for a loaded machine
        for (int i = 0; i < 200 && (main.findViewById(R.id.ptl_friends) == null || count(main, R.id.ptl_friends).equals("0")); i++) {
            StartRunner.settle(50);
        }
        StartRunner.settle(200);
        return main;
    }

    private static String count(Activity main, int row) {
        return main.findViewById(row).<TextView>findViewById(R.id.item_num).getText().toString();
    }
}
