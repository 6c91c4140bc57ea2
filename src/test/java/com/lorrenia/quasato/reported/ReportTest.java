/*
 * Drives the report page the way the share sheet does. ReportHelper starts an intent, the test
 * takes it from the application's shadow, and builds the page from it. A submit with no reason
 * checked must show a toast and store nothing on the server. After one reason and a description
 * are set, exactly one report must be stored and the page must finish. A second test mounts the
 * album browser fragment in a plain host and reads its position indicator.
 */
package com.lorrenia.quasato.reported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The report page of another user's recording, as its share sheet's Report opens it: a report needs a reason. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aReportWithAReasonReachesTheServerAndOneWithoutIsRefused() throws Exception {
        // The signed-in user's id, 1001, is what appears as "from" in the stored report below.
        StartRunner.startProviders();
        StartRunner.signIn("mira@example.com", "evening1");
        Application app = RuntimeEnvironment.getApplication();
        // Type 1 and id "r3" reappear in the stored report as "report_type":"1" and "id":"r3".
        ReportHelper.Companion.startReportBasic(app, 1, "r3", 0);
        // The helper only starts an intent, and Robolectric records it, so the page is built by
        // hand from that intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        ReportActivity page = Robolectric.buildActivity(ReportActivity.class, opened).setup().get();
        ViewGroup reasons = page.findViewById(R.id.lyt_reason_list);
        // Reason rows arrive after the page is built. The first row's text is read once any row
        // exists.
        StartRunner.settleUntil(() -> reasons.getChildCount() > 0);
        assertEquals("Sexual content", ((TextView) reasons.getChildAt(0).findViewById(R.id.tv_reason_content)).getText().toString());

        page.findViewById(R.id.report_submit).performClick();
        StartRunner.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(page.getString(R.string.Please_select_reasons), ShadowToast.getTextOfLatestToast());
        // The "reports" key is absent altogether, so the refused submit stored nothing.
        assertTrue(!StartRunner.server().data().has("reports"));

        ((CheckBox) reasons.getChildAt(3).findViewById(R.id.cb_reason_check)).setChecked(true);
        ((TextView) page.findViewById(R.id.tv_report_des)).setText("Not their take");
        // The row checked just above sits at index 3 and is stored as reason_ids "4". The typed
        // description becomes "desc".
        page.findViewById(R.id.report_submit).performClick();
        StartRunner.settleUntil(page::isFinishing);
        JsonArray reports = StartRunner.server().data().getAsJsonArray("reports");
        assertEquals(1, reports.size());
        // The whole stored object is compared as a string, so field order and the string form of
        // every value matter as much as the values.
        assertEquals("{\"report_type\":\"1\",\"reason_ids\":\"4\",\"desc\":\"Not their take\",\"id\":\"r3\",\"from\":\"1001\",\"path\":\"/newreport\"}",
                reports.get(0).toString());
        assertEquals(page.getString(R.string.comment_report_success_default), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShotsBrowserOpenedOnTheFirstShotReadsOneOfTwo() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Two paths with start index 0. The indicator reads position plus one over the count, here
        // 0 + 1 of 2, giving "1/2".
        AlbumBrowserFragment2 browser = AlbumBrowserFragment2.Companion.newInstance(new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")), 0);
        // commitNow attaches the fragment synchronously, so requireView has a view on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        assertEquals("1/2", ((TextView) browser.requireView().findViewById(R.id.album_browser_indicator_tv)).getText().toString());
    }
}
