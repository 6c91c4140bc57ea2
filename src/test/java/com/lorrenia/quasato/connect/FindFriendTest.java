package com.lorrenia.quasato.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.SettingsActivity;
import com.lorrenia.quasato.connect.activity.FindFriendActivity;
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/** Find friends (link imy://findfriend): the ways to find friends, and the people recommended by the server to follow. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aRecommendedUserIsFollowedFromTheList() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UrlRouter.INSTANCE.openUrl(host, DeepLinks.getFindFriendUrl());
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FindFriendActivity.class.getName(), opened.getComponent().getClassName());
        FindFriendActivity page = Robolectric.buildActivity(FindFriendActivity.class, opened).setup().get();
        StartRunner.settle(800);

        RecyclerView list = page.findViewById(R.id.rv_find_friend);
        List<Object> rows = ((com.quavarex.lego.LegoAdapter) list.getAdapter()).getItems();
        // the four ways to find friends, the section's title, the one user whom Mira does not follow yet, no more
        assertEquals(7, rows.size());
        FollowFriendAdapter.FriendItem recommended = (FollowFriendAdapter.FriendItem) rows.get(5);
        assertEquals("1003", recommended.userId);
        assertEquals("Follows you", recommended.reason);

        View row = holder(list, 5);
        assertEquals("Follows you", ((TextView) row.findViewById(R.id.tv_tip)).getText().toString());
        row.findViewById(R.id.btn_follower_follow).performClick();
        for (int i = 0; i < 100 && !recommended.isFollowing; i++) {
            StartRunner.settle(50);
        }
        assertTrue(recommended.isFollowing);
        assertEquals(2, QuasaToApplication.getApplicationComponent().getApi().fetchUserProfile("1001").blockingFirst().user.getFolloweeCount());
    }

    @SuppressWarnings("unchecked")
    private static View holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }
}
