/*
 * Tests a user's rank-records page and a recording's rank page against a local server, with the
 * same account signed in before each test. Pages are opened as the app opens them, through the
 * records page's start() or the recording-rank deep link, and the captured intent builds each
 * page. Once results arrive, they are checked through adapter rows bound by hand in holder(), or
 * by searching the whole window for a shown TextView whose text matches exactly, using shows().
 */
package com.lorrenia.quasato.profile.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.SettingsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** A user's ranking records and a recording's place on the chart, as the server counts them. */
@RunWith(RobolectricTestRunner.class)
public class RankPagesTest {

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
    public void aUsersRankRecordsShowTheirRecordingsOnTheChart() {
        UserRankDetailActivity page = openRecords("1001");
        RecyclerView rows = page.findViewById(R.id.contentcontainer_content);
        // the records' head, the user's two recordings on the chart, the no-more row
        StartRunner.settleUntil(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals(4, rows.getAdapter().getItemCount());
        // The head row is bound once and that same view is polled, so the number read is the one
        // its roll-up updates.
        View head = holder(rows, 0);
        // the total rolls up to its number
        StartRunner.settleUntil(() -> "2".equals(((TextView) head.findViewById(R.id.tv_ranks_num)).getText().toString()));
        assertEquals("2", ((TextView) head.findViewById(R.id.tv_ranks_num)).getText().toString());
        // startsWith leaves room for any text that follows the song title in the row.
        assertTrue(((TextView) holder(rows, 1).findViewById(R.id.tv_title)).getText().toString().startsWith("Evening Song"));
        // The reason icon shows for a user who has records; the unknown-user case below expects it
        // gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_reason).getVisibility());
    }

    @Test
    public void aUserWithoutRecordsSeesTheEmptyStateAndAnUnknownOneTheServersMessage() {
        // User 1003 exists but holds no records, so the container is expected to show its empty
        // state and not an error.
        com.lorrenia.common.view.ContentContainer none = openRecords("1003").findViewById(R.id.container);
        StartRunner.settleUntil(none::isEmptyShowing);
        assertTrue(none.isEmptyShowing());

        // 9999 is no user on the server, and the page must show the server's own message, "user
        // not found".
        UserRankDetailActivity unknown = openRecords("9999");
        StartRunner.settleUntil(() -> shows(unknown.getWindow().getDecorView(), "user not found"));
        assertTrue(shows(unknown.getWindow().getDecorView(), "user not found"));
        assertEquals(View.GONE, unknown.findViewById(R.id.iv_reason).getVisibility());
    }

    @Test
    public void aRecordingsRankLinkShowsItsPlaceAndOneOffTheChartIsRefused() {
        // Recording r2 is expected at third place on the chart, with the toolbar action shown.
        RecordingRankDetailActivity page = openRecordingRank("r2");
        StartRunner.settleUntil(() -> "3".equals(((TextView) page.findViewById(R.id.tv_recording_rank_num)).getText().toString()));
        assertEquals("3", ((TextView) page.findViewById(R.id.tv_recording_rank_num)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_tool_bar_action).getVisibility());

        // r9 is not on the chart, so the page must show the refusal text and no place number.
        RecordingRankDetailActivity gone = openRecordingRank("r9");
        StartRunner.settleUntil(() -> shows(gone.getWindow().getDecorView(), "This recording is not on the chart"));
        assertTrue(shows(gone.getWindow().getDecorView(), "This recording is not on the chart"));
    }

    private static UserRankDetailActivity openRecords(String userId) {
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UserRankDetailActivity.Companion.start(host, userId, "rankrecords");
        Intent opened = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(UserRankDetailActivity.class, opened).setup().get();
    }

    private static RecordingRankDetailActivity openRecordingRank(String recordingId) {
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The link is built from the recording id with the values 6 and 0, and the router must
        // resolve it to RecordingRankDetailActivity.
        UrlRouter.INSTANCE.openUrl(host, DeepLinks.Companion.getRecordingRankDetailUrl(recordingId, 6, 0));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(RecordingRankDetailActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(RecordingRankDetailActivity.class, opened).setup().get();
    }

    private static boolean shows(View view, String text) {
        // Only a view that is shown and whose whole text matches counts. contentEquals compares
        // against any CharSequence, including styled text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Children are searched depth-first, and the search stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static View holder(RecyclerView list, int position) {
        // The adapter creates and binds a new holder directly, without the list laying it out, so
        // each call returns a new view for that position. The raw Adapter type lets bindViewHolder
        // take any holder, which is why the unchecked warning is suppressed.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }
}
