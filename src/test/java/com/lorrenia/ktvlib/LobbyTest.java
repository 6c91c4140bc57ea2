/*
 * Opens the lobby's list host page with one list's extras, waits for room names to show in its
 * window, then checks the whole list's order and what a tap on a room starts. The server runs once
 * for the class, a user signs in before each test, and the app settles 200 ms after each one.
 * Every wait settles the app in short steps and stops as soon as its condition holds, so a check
 * fails only after its time runs out.
 */
package com.lorrenia.ktvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.voicex.PartyTransitActivity;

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
import java.util.ArrayList;
import java.util.List;

/** The lobby's room lists (LobbyRoomListFragment, LobbyCollabFragment) against the server stand-in (data.json's ktv rooms). */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // the session outlives a test class: the next class's room start begins signed out, as PartyRoomTest's does
        UserManager.logout();
        StartRunner.stopServer();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /**
     * Gives work a test set off 200 ms to run before the next test signs in.
     */
    @After
    public void settle() {
        StartRunner.settle(200);
    }

    @Test
    public void theHotListShowsTheServersOpenRoomsAndARoomOpensFromIt() {
        // The host page gets only this extra; the collab test passes "collab" instead.
        Activity lobby = open(new Intent().putExtra("type", 1));
        View room = await(lobby, "Full House");
        assertNotNull("the hot list shows the server's rooms", room);
        assertNotNull(find(lobby.getWindow().getDecorView(), "Evening Songs"));
        // the list may show its kept rooms before the server's
        String open = "[Full House, Evening Songs, Quiet Corner, Sunday Brunch]";
        StartRunner.settleUntil(() -> open.equals(rooms(lobby)));
        assertEquals("the open rooms, most members first", open, rooms(lobby));

        // The text view has no click listener of its own, so the click goes to its nearest
        // ancestor that has one.
        clickable(await(lobby, "Full House")).performClick(); // its row as the server's list shows it
        // peek leaves the started intent in place, so getNextStartedActivity below still receives
        // it.
        StartRunner.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PartyTransitActivity.class.getName(), opened.getComponent().getClassName());
        RoomBean bean = opened.getParcelableExtra("ktv_room_bean");
        assertEquals(5004L, bean.id);
    }

    @Test
    public void theCollabListShowsTheRoomsWhereSomeoneSits() {
        // The collab list omits the one open room where no one sits, so its expected list is the
        // hot list without its last entry.
        Activity lobby = open(new Intent().putExtra("collab", true));
        assertNotNull("the collab list shows a room with singers", await(lobby, "Full House"));
        String sung = "[Full House, Evening Songs, Quiet Corner]";
        StartRunner.settleUntil(() -> sung.equals(rooms(lobby)));
        assertEquals("the open rooms where someone sits", sung, rooms(lobby));
    }

    private static Activity open(Intent extras) {
        // The extras are copied onto an explicit intent for the host page, so callers pass only
        // the extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LobbyListHostActivity.class).putExtras(extras);
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(LobbyListHostActivity.class, intent).setup().get();
    }

    /** The names of the rooms that the page's list holds, in order. */
    private static String rooms(Activity page) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items, not the shown rows, so rooms scrolled out of view still
        // count; items that are not RoomBean are skipped.
        for (Object item : ((MultiTypeAdapter) ((RecyclerView) page.findViewById(R.id.rcc_list)).getAdapter()).getItems()) {
            if (item instanceof RoomBean) {
                names.add(((RoomBean) item).name);
            }
        }
        // List.toString gives the "[a, b, c]" form that the tests' expected strings use.
        return names.toString();
    }

    /** The shown view with the text, once it shows (within 10 s), or null. */
    private static View await(Activity page, String text) {
        View found = null;
        // Up to 200 rounds of 50 ms, about 10 s; the assignment inside the condition keeps the
        // last search result for the return.
        for (int i = 0; i < 200 && (found = find(page.getWindow().getDecorView(), text)) == null; i++) {
            StartRunner.settle(50);
        }
        return found;
    }

    private static View clickable(View view) {
        // Climbs parents until one has a click listener; a parent that is not a View, as at the
        // root, ends the climb with null.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View find(View view, String text) {
        // The text must match exactly and the view must be shown, so a hidden view with the same
        // name is passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // Depth-first in child order; the first match found is returned.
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
