/*
 * Tests the medal page end to end against a local server. A deep link for user 1001 is routed from
 * a settings page, the started intent is checked, and the intent is used to build the page. After
 * the medal in the first slot is swapped, the saved list is read back from the server through the
 * app's own API. The holder() helper measures and lays out a RecyclerView by hand, so its view
 * holders exist without a drawn window.
 */
package com.lorrenia.quasato.profile.medaledit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.SettingsActivity;
import com.lorrenia.quasato.general.bean.MedalDataEntity;
import com.lorrenia.quasato.profile.medaledit.activity.ProfileMedalActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The profile's medal link opens the medal page, where the user changes the medals worn and saves them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMedalTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aMedalPutOnAndOneTakenOffAreKeptByTheServer() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Routing is checked on its own first: the profile-medal link must resolve to
        // ProfileMedalActivity.
        UrlRouter.INSTANCE.openUrl(host, DeepLinks.getProfileMedalUrl("1001"));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileMedalActivity.class.getName(), opened.getComponent().getClassName());

        ProfileMedalActivity page = Robolectric.buildActivity(ProfileMedalActivity.class, opened).setup().get();
        RecyclerView grid = page.findViewById(R.id.rv_profile_medal);
        RecyclerView slots = page.findViewById(R.id.medal_recyclerview);
        // Polls up to 200 times at 50 each until the grid holds three medals and the slot list has
        // an adapter. The loop ends either way, and the asserts below catch a timeout.
        for (int i = 0; i < 200 && (grid.getAdapter().getItemCount() < 3 || slots.getAdapter() == null); i++) {
            StartRunner.settle(50);
        }
        // all three medals held; five slots, the first one wearing "First song"
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(5, slots.getAdapter().getItemCount());

        // the worn "First song" is taken off, and "Duet partner" goes into its slot
        holder(slots, 0).findViewById(R.id.item_profile_medal_show).performClick();
        // Grid position 1 is expected to be "Duet partner", following the order in which the
        // server lists the user's medals.
        holder(grid, 1).findViewById(R.id.profile_medal_layout).performClick();
        // the list is drawn again without the waiting slot's shaking (an endless animation keeps the looper busy)
        holder(grid, 1);
        page.findViewById(R.id.tv_save_profile_medal).performClick();
        // The save counts as finished when the page closes, polled up to 200 times at 50 each.
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            StartRunner.settle(50);
        }
        assertTrue(page.isFinishing());

        List<String> worn = new ArrayList<>();
        // blockingFirst waits for the API's first result, so the check reads the medals the server
        // stored rather than the page's state.
        for (MedalDataEntity medal : QuasaToApplication.getApplicationComponent().getApi().fetchUserProfile("1001").blockingFirst().medalList) {
            // Each medal becomes "name sort", so the expected list says "Duet partner" is the only
            // medal worn and sits at sort 1.
            worn.add(medal.name + " " + medal.sort);
        }
        assertEquals(List.of("Duet partner 1"), worn);
    }

    private static View holder(RecyclerView list, int position) {
        // Measuring with AT_MOST 4000 each way gives the list room for its rows, and layout then
        // places them so findViewHolderForAdapterPosition can find a holder. A position that is
        // not laid out gives null, and this line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
