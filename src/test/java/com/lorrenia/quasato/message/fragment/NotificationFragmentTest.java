/*
 * Tests the message tab fragment and the pages it opens, against a server started once for the
 * class and a sign-in repeated before each test. The tab helper hosts the fragment in a bare
 * activity and waits until an unread-count event has been delivered, so the count labels are
 * filled before they are read. Page tests build each activity with a SOURCE extra, poll until its
 * list has rows, and read the adapter's items. The comments test then reopens the tab to see that
 * reading cleared the comment count. The last test stops the server to reach the failure state and
 * starts it again afterwards.
 */
package com.lorrenia.quasato.message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.message.UnReadNumManager;
import com.lorrenia.quasato.message.activity.MessageCommentActivity;
import com.lorrenia.quasato.message.activity.MessageRankActivity;
import com.lorrenia.quasato.message.activity.MessageSystemActivity;
import com.lorrenia.quasato.message.activity.MessageVisitorActivity;
import com.lorrenia.quasato.message.model.system.SystemCommonModel;
import com.lorrenia.quasato.message.model.me.RecordingCommentedModel;
import com.lorrenia.quasato.profile.rank.UserRankDetailActivity;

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
import java.util.List;

/**
 * The main page's message tab against the server stand-in's kept messages: the unread count of
 * each kind, a kind's row opening its page, and the page listing the server's messages of that
 * kind (which reading marks read).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    /** The app's requests are the signed-in user's (1001) by the session that signing in opens. */
    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /** What the pages still had to lay out and bind runs here, not in the next test's setup. */
    @After
    public void settlePages() {
        StartRunner.settle(500);
    }

    @AfterClass
    public static void stopServer() {
        // The no-server test restarts the server in its finally block, so a server is still
        // running here to be stopped.
        StartRunner.stopServer();
    }

    /** The notification tab, once it shows the counts of the server's answer. */
    private static FragmentActivity showTab() {
        // A bare FragmentActivity is enough as a host; the fragment goes into the window's content
        // frame.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the counts are
        // fetched.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NotificationFragment.newInstance("main")).commitNow();
        // A one-element array lets the lambda set the flag, because a local captured by a lambda
        // must be effectively final.
        boolean[] counted = {false};
        // The subscription is made before the fetch, so the event that the fetch triggers cannot
        // be missed. Delivery is on the main thread, so the flag flips only as queued main-thread
        // work runs.
        io.reactivex.disposables.Disposable heard = com.lorrenia.framework.utils.rx.RxBus.getDefault()
                .toObservable(com.lorrenia.quasato.message.bean.UnReadNumEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(event -> counted[0] = true);
        UnReadNumManager.getInstance().fetchUnreadNum();
        StartRunner.settleUntil(() -> counted[0]);
        // showTab is called more than once per test class, so each subscription is disposed before
        // the helper returns.
        heard.dispose();
        return host;
    }

    @Test
    public void theTabCountsEachKindAndAKindOpensItsPage() {
        FragmentActivity host = showTab();

        // These values come from the kept messages: one comment, two likes, and four unread in
        // total.
        assertEquals("Comments: 1", ((TextView) host.findViewById(R.id.tv_notification_comments)).getText().toString());
        assertEquals("Likes: 2", ((TextView) host.findViewById(R.id.tv_notification_likes)).getText().toString());
        assertEquals("Unread: 4", ((TextView) host.findViewById(R.id.tv_notification_unread)).getText().toString());

        host.findViewById(R.id.tv_notification_comments).performClick();
        // The started activity is read from the application's record of started activities, not
        // from the host activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageCommentActivity.class.getName(), started.getComponent().getClassName());
        // The tab passes on the source it was created with, "main", as the SOURCE extra.
        assertEquals("main", started.getStringExtra("SOURCE"));

        host.findViewById(R.id.tv_notification_system).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageSystemActivity.class.getName(), started.getComponent().getClassName());

        assertEquals("Visitors: 1", ((TextView) host.findViewById(R.id.tv_notification_visitors)).getText().toString());
        host.findViewById(R.id.tv_notification_visitors).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageVisitorActivity.class.getName(), started.getComponent().getClassName());

        host.findViewById(R.id.tv_notification_ranking).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageRankActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The rankings page's check-all button opens the signed-in user's ranking records. */
    @Test
    public void theRankingsPageOpensTheUsersRankingRecords() {
        // The rankings page is built directly, with the SOURCE extra that the tab would pass.
        MessageRankActivity page = Robolectric.buildActivity(MessageRankActivity.class,
                new Intent().putExtra("SOURCE", "main")).setup().get();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The button is found by its label. get(0) throws if the label is not shown.
        page.getWindow().getDecorView().findViewsWithText(found, "Check all rankings", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserRankDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The visitors page lists the user's visits from the server; the hide switch is a VIP's, so a non-VIP is sent to the VIP page. */
    @Test
    public void theVisitorsPageListsTheVisitsAndSendsANonVipToTheVipPage() {
        MessageVisitorActivity page = Robolectric.buildActivity(MessageVisitorActivity.class,
                new Intent().putExtra("SOURCE", "main")).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // This polls in 200 ms steps for up to 10 seconds. If no rows arrive, the loop still ends,
        // and the row reads below fail.
        for (int waited = 0; list.getAdapter().getItemCount() == 0 && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }

        // The adapter's items are the bound models, so the row texts are checked without reading
        // views.
        List<Object> rows = ((com.quavarex.lego.LegoAdapter) list.getAdapter()).getItems();
        assertEquals("Lina Park visited your profile", ((SystemCommonModel) rows.get(0)).content);
        assertEquals("Tomas Reyes visited your profile", ((SystemCommonModel) rows.get(1)).content);
        // the list is shown, not a warning over it
        assertEquals(View.VISIBLE, page.findViewById(R.id.refresh_layout).getVisibility());

        CheckBox hide = page.findViewById(R.id.cb_settings_hide_visitor);
        // For a non-VIP, the click leaves the box unchecked and starts another page. Only the fact
        // that some activity started is checked.
        hide.performClick();
        assertTrue(!hide.isChecked());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started != null);
    }

    @Test
    public void theCommentsPageListsTheServersCommentsAndReadsThem() {
        MessageCommentActivity page = Robolectric.buildActivity(MessageCommentActivity.class,
                new Intent().putExtra("SOURCE", "main")).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int waited = 0; list.getAdapter().getItemCount() == 0 && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }

        List<Object> rows = ((com.quavarex.lego.LegoAdapter) list.getAdapter()).getItems();
        RecordingCommentedModel comment = (RecordingCommentedModel) rows.get(0);
        assertEquals("Tomas Reyes", comment.userModels.get(0).getUserName());
        // A child count above zero shows that rows were also laid out, not just held by the
        // adapter.
        assertTrue(list.getChildCount() > 0);

        // Reading the list marked the comment read: the tab's count of comments drops to 0.
        FragmentActivity host = showTab();
        // This passes only if the page's read reached the server before the tab asked for the
        // counts again.
        assertEquals("Comments: 0", ((TextView) host.findViewById(R.id.tv_notification_comments)).getText().toString());
    }

    @Test
    public void aPageWithoutTheServerShowsTheNetworkWarning() {
        // With the server stopped, every request the page makes fails.
        StartRunner.stopServer();
        try {
            MessageCommentActivity page = Robolectric.buildActivity(MessageCommentActivity.class).setup().get();
            View refresh = page.findViewById(R.id.refresh_layout);
            // the failed request may be tried again before the page gives up
            for (int waited = 0; refresh.isEnabled() && waited < 15_000; waited += 200) {
                // The loop ends when the refresh layout is disabled, meaning the page gave up, or
                // when 15 seconds have passed.
                StartRunner.settle(200);
            }

            RecyclerView list = page.findViewById(R.id.recycler_view);
            assertEquals(0, list.getAdapter().getItemCount());
            // An empty list with a disabled refresh layout is the page's failure state.
            assertTrue(!refresh.isEnabled());
        } finally {
            try {
                // The restart sits in finally, so later tests and the class teardown find a server
                // running even when an assertion above fails.
                StartRunner.startServer();
            } catch (IOException e) {
                // An IOException from the restart is rethrown as an AssertionError, so it fails
                // this test.
                throw new AssertionError(e);
            }
        }
    }
}
