/*
 * Hosts EntertainmentFragment in a bare FragmentActivity under Robolectric, against the server
 * that StartRunner starts once for the class. It checks the fragment's tab titles, the tab it
 * opens on, and the text its pages load. Before each test a user signs in and both tab preferences
 * are reset, so a test that changes them, as the first one does, cannot carry its setting into the
 * others. Each test builds its own host through open, then polls the window's view tree with await
 * and find until the expected text appears.
 */
package com.lorrenia.quasato.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The plaza (EntertainmentFragment), which no page of the build hosts: a test hosts it in a plain
 * FragmentActivity. Its tabs are the party-room and live plugins' pages (solo rooms, the live hall,
 * multi-guest rooms), each loading its list from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentFragmentTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Clears the session left by the last test's sign-in while the server is still running.
        UserManager.logout();
        StartRunner.stopServer();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
        // Both preferences are reset before every test so no test depends on run order; the first
        // test then overrides the default tab after this reset.
        AppPreferences.instance.setTabStatus(10);
        AppPreferences.instance.setPartyDefaultTab("");
    }

    @After
    public void settle() {
        // Gives work still queued by the finished test time to run before the next test signs in.
        StartRunner.settle(200);
    }

    @Test
    public void thePlazaShowsItsThreeTabsAndOpensOnTheSavedOne() {
        AppPreferences.instance.setPartyDefaultTab("multiguest");
        FragmentActivity host = open();
        SlidingTabLayout tabs = host.findViewById(R.id.entertainment_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(tabs.getTitleView(i).getText().toString());
        }
        assertEquals(List.of("Solo", "Live", "Multi-guest"), titles);
        // Index 2 is the third title, Multi-guest, which is the tab that the saved default names.
        assertEquals(2, ((ViewPager) host.findViewById(R.id.entertainment_view_pager)).getCurrentItem());
    }

    @Test
    public void theMultiGuestTabListsTheServersOpenPartyRooms() {
        FragmentActivity host = open();
        ((ViewPager) host.findViewById(R.id.entertainment_view_pager)).setCurrentItem(2, false);
        assertNotNull("the multi-guest page shows the server's rooms", await(host, "Full House"));
        assertNotNull(await(host, "Evening Songs"));
    }

    @Test
    public void theLiveTabShowsTheLiveHallWithTheServersCategories() {
        FragmentActivity host = open();
        ((ViewPager) host.findViewById(R.id.entertainment_view_pager)).setCurrentItem(1, false);
        assertNotNull("the live hall's tabs are the server's categories", await(host, "Popular"));
    }

    private static FragmentActivity open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the settle and
        // any lookups.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EntertainmentFragment()).commitNow();
        StartRunner.settle(200);
        return host;
    }

    /** The shown view with the text, once it shows (within 10 s), or null. */
    private static View await(FragmentActivity page, String text) {
        View found = null;
        // Runs at most 200 rounds of 50 ms, about 10 s. The assignment inside the condition keeps
        // the latest search result, which stays null if the text never appears.
        for (int i = 0; i < 200 && (found = find(page.getWindow().getDecorView(), text)) == null; i++) {
            StartRunner.settle(50);
        }
        return found;
    }

    private static View find(View view, String text) {
        // isShown rejects a view that is hidden itself or sits under a hidden or detached
        // ancestor.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order and stops at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
