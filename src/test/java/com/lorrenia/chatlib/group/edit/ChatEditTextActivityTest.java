/*
 * Drives a chat group's rename page under Robolectric against a local test server, which
 * StartRunner starts once for the class and stops after both tests. renamePage builds the page
 * from an intent carrying the group id, the current name and an edit mode. save types the new
 * text, taps save and waits until the page either finishes or shows a toast. group reads the
 * group's record straight from the server's data, so each test can check what the server actually
 * stored as well as what the page did.
 */
package com.lorrenia.chatlib.group.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.chatlib.R;
import com.lorrenia.quasato.StartRunner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * A chat group's name edited on its edit page and saved on the server (stand-in), as the group's page
 * opens the edit page; a group that the user is not in refuses the change.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEditTextActivityTest {

    /**
     * Both tests share this one server, so a rename saved in one test stays in the server's data
     * for the other.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    /** The app's requests are the signed-in user's (1001). */
    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    private static ChatEditTextActivity renamePage(String groupId, String name) {
        // The page reads the name from edit_content, which is why the first test can find it
        // already in the input field.
        Intent intent = new Intent().putExtra("group_id", groupId).putExtra("edit_content", name)
                .putExtra("edit_mode", 9961);
        return Robolectric.buildActivity(ChatEditTextActivity.class, intent).setup().get();
    }

    private static void save(ChatEditTextActivity page, String text) {
        ((EditText) page.findViewById(R.id.input_text)).setText(text);
        page.findViewById(R.id.tv_save).performClick();
        // Polls in 200 ms steps for at most 10,000 ms (50 rounds). It stops as soon as the page
        // finishes, which is the success path, or any toast appears, which is the refusal path. A
        // page that does neither uses up the full wait before the test's asserts run.
        for (int waited = 0; !page.isFinishing() && ShadowToast.getLatestToast() == null && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }
    }

    /**
     * A linear search of chat_groups. A missing id throws AssertionError, so a wrong id fails the
     * test instead of handing back null.
     */
    private static JsonObject group(String groupId) {
        for (JsonElement group : StartRunner.server().data().getAsJsonArray("chat_groups")) {
            if (groupId.equals(group.getAsJsonObject().get("group_id").getAsString())) {
                return group.getAsJsonObject();
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    @Test
    public void aRenamedGroupIsSavedAndHandedBack() {
        ChatEditTextActivity page = renamePage("5001", "Evening singers");
        assertEquals("Evening singers", ((EditText) page.findViewById(R.id.input_text)).getText().toString());
        // the unchanged name can't be saved
        assertFalse(page.findViewById(R.id.tv_save).isEnabled());

        save(page, "Night owls");

        assertTrue(page.isFinishing());
        // edit_result is how the new name is handed back to the page that opened the editor.
        assertEquals("Night owls", shadowOf(page).getResultIntent().getStringExtra("edit_result"));
        assertEquals("Night owls", group("5001").get("group_name").getAsString());
    }

    @Test
    public void aGroupThatTheUserIsNotInRefusesTheNewName() {
        ChatEditTextActivity page = renamePage("5002", "Duet club");

        save(page, "Solo club");

        // A refusal leaves the page open and shows only the toast, and the server's name stays
        // unchanged.
        assertFalse(page.isFinishing());
        assertEquals("You are not in this group", ShadowToast.getTextOfLatestToast());
        assertEquals("Duet club", group("5002").get("group_name").getAsString());
    }
}
