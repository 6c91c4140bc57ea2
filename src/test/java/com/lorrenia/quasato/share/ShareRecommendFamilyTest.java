/*
 * Builds the recommended-family model from JSON with Gson, mounts ShareRecommendFamilyFragment in
 * a plain FragmentActivity, and checks that the family's name and reason are shown. A click on
 * apply must leave the button disabled and reading "Applied". The server's family "501" must then
 * list the signed-in user "1001" in its join_requests.
 */
package com.lorrenia.quasato.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel;
import com.lorrenia.quasato.share.ui.ShareRecommendFamilyFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The family recommended after a recording: it shows the family, and its apply button asks to join it. */
@RunWith(RobolectricTestRunner.class)
public class ShareRecommendFamilyTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void applyAsksToJoinTheRecommendedFamily() {
        // The join request must carry user 1001, so sign-in comes before the click.
        StartRunner.signIn("mira@example.com", "evening1");
        // The recommend_reason key becomes the description text, and family's name becomes the
        // title.
        ShareRecommendFamilyModel recommended = new Gson().fromJson(
                "{\"recommend_reason\":\"Sings at night\",\"family\":{\"id\":\"501\",\"name\":\"Night Singers\"}}",
                ShareRecommendFamilyModel.class);
        // hosted as the recommendations page after a recording hosts it (recommend/SMSongsRecommendActivity)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = ShareRecommendFamilyFragment.Companion.newInstance(recommended, false);
        // commitNow attaches the fragment synchronously, so its views exist for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("Night Singers", ((TextView) host.findViewById(R.id.tv_family_name)).getText().toString());
        assertEquals("Sings at night", ((TextView) host.findViewById(R.id.tv_family_desc)).getText().toString());

        Button apply = host.findViewById(R.id.btn_apply);
        apply.performClick();
        // The condition needs both a disabled button and the "Applied" label. contentEquals
        // compares against the CharSequence directly.
        StartRunner.settleUntil(() -> !apply.isEnabled() && "Applied".contentEquals(apply.getText()));

        assertFalse(apply.isEnabled());
        assertEquals("Applied", apply.getText().toString());
        boolean asked = false;
        // Scans every family but reads only the one with id "501". Its join_requests array is
        // matched as text for the quoted id, so a bare number 1001 would not match.
        for (JsonElement family : StartRunner.server().data().getAsJsonArray("families")) {
            if ("501".equals(family.getAsJsonObject().get("id").getAsString())) {
                asked = family.getAsJsonObject().getAsJsonArray("join_requests").toString().contains("\"1001\"");
            }
        }
        assertTrue(asked);
    }
}
