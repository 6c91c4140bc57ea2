/*
 * Builds the main tab page and checks its room tab against the server's rooms: the names it lists,
 * what tapping a room starts, and how the banner over the list handles a posted banner set and an
 * emptied one. The server runs once for the class, a user signs in before each test and the app
 * settles 200 ms after it. Each test first waits for the first room name to show, so the tab has
 * loaded before anything else is checked. R in this file is the imported com.lorrenia.quasato.R,
 * which as a single-type import takes precedence over the package's own R.
 */
package com.lorrenia.ktvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.BannerBean;
import com.lorrenia.quasato.general.view.banner.BannerView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.voicex.PartyTransitActivity;
import com.lorrenia.voicex.activity.MainTabActivity;
import com.lorrenia.voicex.event.BannerEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/** The main page's room tab (the ktvlib plug-in) against the server stand-in (data.json's ktv rooms). */
@RunWith(RobolectricTestRunner.class)
public class RoomTabTest {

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

    @After
    public void settle() {
        StartRunner.settle(200);
    }

    @Test
    public void theRoomTabListsTheServersRoomsAndARoomOpensFromIt() {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View room = null;
        // Up to 200 rounds of 50 ms, about 10 s; the assignment keeps the found view for the click
        // below.
        for (int i = 0; i < 200 && (room = find(main.getWindow().getDecorView(), "Evening Songs")) == null; i++) {
            StartRunner.settle(50);
        }
        assertNotNull("the room tab shows the server's room", room);
        // A second room must also show before the click.
        StartRunner.settleUntil(() -> find(main.getWindow().getDecorView(), "Quiet Corner") != null);
        assertNotNull(find(main.getWindow().getDecorView(), "Quiet Corner"));

        // The name's text view has no listener of its own, so the click goes to its nearest
        // clickable ancestor.
        clickable(room).performClick();
        // Read straight after the click with no settling in between, so the start must already be
        // recorded.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PartyTransitActivity.class.getName(), opened.getComponent().getClassName());
        RoomBean bean = opened.getParcelableExtra("ktv_room_bean");
        assertEquals(5001L, bean.id);
    }

    @Test
    public void aBannerOverTheRoomsShowsItsPage() {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        StartRunner.settleUntil(() -> find(main.getWindow().getDecorView(), "Evening Songs") != null);
        BannerBean banner = new BannerBean();
        banner.id = "b1";
        banner.title = "Party night";
        // as the room feed posts the banners of the server's room index
        RxBus.getDefault().post(new BannerEvent(Collections.singletonList(banner)));
        // The pager is found inside the banner view, whose id resolves through the imported R.
        ViewPager pager = main.findViewById(R.id.banner_view).findViewById(R.id.pager);
        // Waits until the pager has created a page; one banner must give exactly one child.
        StartRunner.settleUntil(() -> pager.getChildCount() > 0);
        assertTrue(pager.isShown());
        assertEquals(1, pager.getChildCount());
    }

    @Test
    public void swipingAfterTheBannersAreGoneLeavesNoOldPage() {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        StartRunner.settleUntil(() -> find(main.getWindow().getDecorView(), "Evening Songs") != null);
        BannerView bannerView = main.findViewById(R.id.banner_view);
        BannerBean first = new BannerBean();
        first.id = "b1";
        BannerBean second = new BannerBean();
        second.id = "b2";
        // Two banners first, so the pager has pages that the reset must remove.
        bannerView.setBanner(Arrays.asList(first, second));
        // as a reload of the room index that has no banners
        bannerView.setBanner(null);
        ViewPager pager = bannerView.findViewById(R.id.pager);
        // Moves one page past the current one after the reset; the adapter must then report zero
        // pages.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(0, pager.getAdapter().getCount());
    }

    private static View clickable(View view) {
        // Climbs parents until one has a click listener; a parent that is not a View ends the
        // climb with null.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View find(View view, String text) {
        // The text must match exactly and the view must be shown; the search is depth-first and
        // returns the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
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
