package com.lorrenia.chatlib.group.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lorrenia.chatlib.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A chat group's owner removes a member on the remove-members page, as the group's page opens it with
 * the group's members; the server keeps the removal. A group that the user is not in refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRemoveMemberActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    /** The app's requests are the signed-in user's (1001, the owner of group 5001). */
    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    private static ChatRemoveMemberActivity page(String groupId, String... memberIds) {
        ArrayList<ChatUserBean> members = new ArrayList<>();
        for (String id : memberIds) {
            ChatUserBean member = new ChatUserBean();
            member.setId(id);
            member.setStageName("Singer " + id);
            members.add(member);
        }
        Intent intent = new Intent().putExtra("group_id", groupId).putExtra("family_id", false)
                .putParcelableArrayListExtra("group_member_list", members);
        ChatRemoveMemberActivity page = Robolectric.buildActivity(ChatRemoveMemberActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.contentcontainer_content);
        for (int waited = 0; list.getAdapter().getItemCount() < memberIds.length && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }
        return page;
    }

    /** Checks the row of the member at position, taps Done and confirms. */
    private static void remove(ChatRemoveMemberActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.contentcontainer_content);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ((CheckBox) list.getChildAt(position).findViewById(R.id.checkbox)).performClick();
        StartRunner.settle(200);
        assertTrue(page.findViewById(R.id.tv_done).isEnabled());
        page.findViewById(R.id.tv_done).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int waited = 0; !page.isFinishing() && ShadowToast.getLatestToast() == null && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }
    }

    private static JsonArray members(String groupId) {
        for (JsonElement group : StartRunner.server().data().getAsJsonArray("chat_groups")) {
            if (groupId.equals(group.getAsJsonObject().get("group_id").getAsString())) {
                return group.getAsJsonObject().getAsJsonArray("members");
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    @Test
    public void theOwnerRemovesACheckedMember() {
        ChatRemoveMemberActivity page = page("5001", "1002", "1003");
        // nothing checked: Done is off
        assertFalse(page.findViewById(R.id.tv_done).isEnabled());

        remove(page, 1);

        assertTrue(page.isFinishing());
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertFalse(members("5001").contains(new JsonPrimitive("1003")));
        assertTrue(members("5001").contains(new JsonPrimitive("1002")));
    }

    @Test
    public void aGroupThatTheUserIsNotInRefusesTheRemoval() {
        ChatRemoveMemberActivity page = page("5002", "1002", "1003");

        remove(page, 0);

        assertFalse(page.isFinishing());
        assertEquals("Could not remove the members", ShadowToast.getTextOfLatestToast());
        assertTrue(members("5002").contains(new JsonPrimitive("1002")));
    }
}
