/*
 * Starts the app's server once for the class and signs the user in before each test, then drives
 * CreateConversationActivity through its views. page builds the activity and waits for its list to
 * fill, pick checks the row with a given name, and tapAction presses Create and waits for the page
 * to finish or for a toast. Results are read back from the server's chat_groups data, not from the
 * page, and each wait polls in 200 ms steps with a 10 s cap.
 */
package com.lorrenia.chatlib.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorrenia.chatlib.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean;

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
 * A new chat group made on the new-chat page from a mutual follower and a user found by a search,
 * kept by the server; adding users to a group that the user is not in is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateConversationActivityTest {

    /**
     * One server serves every test in the class, so groups made by one test stay in its data for
     * the next.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    /** The app's requests are the signed-in user's (1001, a mutual follower of 1002). */
    @Before
    public void signIn() {
        // Repeated before each test so that every request the pages make is made as user 1001.
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    private static CreateConversationActivity page(Intent intent) {
        // setup runs the activity's create, start and resume before the list is waited on.
        CreateConversationActivity page = Robolectric.buildActivity(CreateConversationActivity.class, intent).setup().get();
        waitForRows(page);
        return page;
    }

    private static RecyclerView waitForRows(CreateConversationActivity page) {
        RecyclerView list = page.findViewById(R.id.contentcontainer_content);
        // Stops when the adapter has any rows or after 10 s, whichever comes first, without
        // failing.
        for (int waited = 0; list.getAdapter().getItemCount() == 0 && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }
        // The extra 300 ms lets any further rows arrive after the first ones.
        StartRunner.settle(300);
        list.measure(0, 0);
        // Measuring and laying out with fixed bounds of 1000 by 2000 makes the list create child
        // views for the rows that fit; without it getChildCount would stay 0 and pick would find
        // nothing.
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Checks the row of the user named name, once it is shown. */
    private static void pick(CreateConversationActivity page, String name) {
        // The whole list is rescanned every 200 ms for up to 10 s because rows can change after a
        // search, as at 711.
        for (int waited = 0; waited < 10_000; waited += 200) {
            RecyclerView list = waitForRows(page);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The first row whose tv_name text matches exactly is the one checked.
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                    ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).performClick();
                    StartRunner.settle(200);
                    return;
                }
            }
            StartRunner.settle(200);
        }
        throw new AssertionError("no row of " + name);
    }

    private static void tapAction(CreateConversationActivity page) {
        page.findViewById(R.id.btn_create).performClick();
        // Returns as soon as the page is finishing or any toast has shown, or after 10 s.
        for (int waited = 0; !page.isFinishing() && ShadowToast.getLatestToast() == null && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }
    }

    @Test
    public void aGroupIsMadeOfAFollowerAndAUserFoundBySearch() {
        CreateConversationActivity page = page(new Intent());
        // The count is taken first so that the later check is relative: whatever groups the server
        // already keeps, one more must be added.
        int groups = StartRunner.server().data().getAsJsonArray("chat_groups").size();
        // nobody picked: Create is off
        assertFalse(page.findViewById(R.id.btn_create).isEnabled());

        pick(page, "Tomas Reyes");
        EditText search = page.findViewById(R.id.edit_search);
        search.setText("Lina");
        // Fires the keyboard's search action on the field, as pressing search would, so the
        // results replace the rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pick(page, "Lina Park");
        assertTrue(page.findViewById(R.id.btn_create).isEnabled());

        tapAction(page);

        assertTrue(page.isFinishing());
        JsonArray kept = StartRunner.server().data().getAsJsonArray("chat_groups");
        assertEquals(groups + 1, kept.size());
        // The last entry is taken to be the new group.
        JsonObject group = kept.get(kept.size() - 1).getAsJsonObject();
        assertEquals("1001", group.get("owner_user_id").getAsString());
        JsonArray members = group.getAsJsonArray("members");
        // Both picked users, 1002 from the follower row and 1003 from the search, must be among
        // the members.
        assertTrue(members.contains(new JsonPrimitive("1002")) && members.contains(new JsonPrimitive("1003")));
    }

    @Test
    public void aGroupThatTheUserIsNotInRefusesNewMembers() {
        GroupDetailBean group = new GroupDetailBean();
        group.setGroupId("5002");
        // The intent carries a GroupDetailBean with only its id, 5002, set, passed as a Parcelable
        // extra.
        CreateConversationActivity page = page(new Intent().putExtra("CREATE_CONVERSATION_GROUP_BEAN", (Parcelable) group));

        pick(page, "Tomas Reyes");
        tapAction(page);

        // A refused request leaves the page open and shows the server's reason as a toast.
        assertFalse(page.isFinishing());
        assertEquals("You are not in this group", ShadowToast.getTextOfLatestToast());
        for (JsonElement element : StartRunner.server().data().getAsJsonArray("chat_groups")) {
            if ("5002".equals(element.getAsJsonObject().get("group_id").getAsString())) {
                // Group 5002's member list is still 2 long, so no member was added.
                assertEquals(2, element.getAsJsonObject().getAsJsonArray("members").size());
            }
        }
    }
}
