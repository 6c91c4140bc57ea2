/*
 * Hosts the recommendation fragment in a bare activity, signed in as user 1001. It waits up to ten
 * seconds for the list to fill, then checks the adapter's item count, the first item's id and
 * name, that rows were laid out, and that the empty view is hidden.
 */
package com.lorrenia.quasato.message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The people-you-may-know list shows the server's recommended users (`/friends/recommend`). */
@RunWith(RobolectricTestRunner.class)
public class PymkFragmentTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void itListsThePeopleTheServerRecommends() {
        StartRunner.signIn("mira@example.com", "evening1"); // 1001, who follows 1002 only
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its recycler view can be looked up on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PymkFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // This polls in 200 ms steps for up to 10 seconds. A failed fetch leaves the count at
        // zero, and the size assertion below reports it.
        for (int waited = 0; list.getAdapter().getItemCount() == 0 && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }

        assertEquals(2, list.getAdapter().getItemCount()); // 1003 and 1004; 1003, who follows 1001, first
        FollowFriendAdapter.FriendItem user = (FollowFriendAdapter.FriendItem)
                ((com.quavarex.lego.LegoAdapter) list.getAdapter()).getItems().get(0);
        assertEquals("1003", user.userId);
        assertEquals("Lina Park", user.userName);
        // Items can sit in the adapter without being shown; a child count above zero shows that
        // rows were laid out.
        assertTrue(list.getChildCount() > 0);
        // The empty placeholder stays hidden when the list has items.
        assertEquals(View.GONE, host.findViewById(R.id.ll_empty).getVisibility());
    }
}
