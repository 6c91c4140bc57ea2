/*
 * Drives the family info page under Robolectric against a local server that StartRunner starts
 * once for the class and stops afterwards. The test signs in, opens the page for family 501, and
 * waits for the server's announcement and name to show. It then edits the announcement through the
 * page's own editor and checks the new text in two places: on the page and in the server's stored
 * JSON. Every view value arrives asynchronously, so each check is preceded by settleUntil polling
 * for it.
 */
package com.lorrenia.quasato.familylib;

import static org.junit.Assert.assertEquals;
import static com.lorrenia.quasato.StartRunner.settleUntil;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.StartRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A family's info page (FamilyInfoActivity, the link imy://family/info/?id=ID): the owner's edits are kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class FamilyInfoTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theOwnersNewAnnouncementIsKeptByTheServer() {
        // These are the same credentials that FamilyTest.signIn uses for user 1002, who owns
        // family 501; only the owner's edit is expected to be kept.
        StartRunner.signIn("tomas@example.com", "duets22");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyInfoActivity.class).putExtra("id", "501");
        // setup() runs the activity through create, start and resume, which starts the load. The
        // text views are still empty at this point.
        FamilyInfoActivity page = Robolectric.buildActivity(FamilyInfoActivity.class, intent).setup().get();
        TextView announcement = page.findViewById(R.id.txt_announcement);
        // Waits for the server's announcement before asserting the name. Asserting straight away
        // would read the views before the load has filled them.
        settleUntil(() -> "Rehearsal every Friday".equals(announcement.getText().toString()));
        assertEquals("Night Singers", ((TextView) page.findViewById(R.id.txt_name)).getText().toString());

        // Tapping the announcement row opens an editor. Its edt_text view only exists once that
        // editor is shown, hence the wait on the next line.
        page.findViewById(R.id.lyt_announcement).performClick();
        settleUntil(() -> page.findViewById(R.id.edt_text) != null);
        ((EditText) page.findViewById(R.id.edt_text)).setText("Rehearsal moves to Saturday");
        // right_tv submits the edited text. The same row then shows the new text once the server
        // has answered.
        page.findViewById(R.id.right_tv).performClick();
        settleUntil(() -> "Rehearsal moves to Saturday".equals(announcement.getText().toString()));

        assertEquals("Rehearsal moves to Saturday", announcement.getText().toString());
        // Also checks the server's stored "desc", so that a change shown only on the page does not
        // pass.
        assertEquals("Rehearsal moves to Saturday", family501().get("desc").getAsString());
    }

    /**
     * Scans the server's live families array for the object whose id is "501". It returns null
     * when none matches, in which case the assertion that uses it throws rather than failing
     * cleanly.
     */
    private static JsonObject family501() {
        for (JsonElement family : StartRunner.server().data().getAsJsonArray("families")) {
            if ("501".equals(family.getAsJsonObject().get("id").getAsString())) return family.getAsJsonObject();
        }
        return null;
    }
}
