/*
 * Opens the share-to-friends page as ShareLauncher starts it for recording r1, then counts the
 * invitations stored in the server's messages. shown finds the first visible TextView with a given
 * text. openForRecording builds the page from the started intent and returns once "Tomas Reyes" is
 * visible. invitationsTo counts collab messages for r1 sent to one user. One test ticks that
 * friend and shares, expecting one such invitation to 1002 in all, a "Shared" toast and a
 * finishing page. The other shares with nothing ticked and expects a toast, an unchanged count and
 * an open page.
 */
package com.lorrenia.quasato.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.share.friend.ShareToFriendsActivity;
import com.lorrenia.quasato.share.model.ShareParams;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Sharing a recording to friends: the page lists the user's friends from the server and sends them the invitation. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFriendsTest {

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

    /**
     * Depth-first; returns the first match. A hidden view ends the search at that branch, and text
     * must match exactly.
     */
    private static View shown(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The share-to-friends page as the share of recording r1 to friends opens it. */
    private static ShareToFriendsActivity openForRecording() {
        // A plain Activity serves as the launcher's context. The page itself is built from the
        // intent the application recorded.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extra = new Bundle();
        // The recording id travels in a Bundle under the key that ShareParams2 provides.
        extra.putString(ShareParams2.INSTANCE.getRecordIdKey(), "r1");
        ShareParams params = new ShareParams();
        params.extra = extra;
        ShareLauncher.INSTANCE.shareToFriends(false, host, params);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShareToFriendsActivity page = Robolectric.buildActivity(ShareToFriendsActivity.class, intent).setup().get();
        // the user's friends come with the server's answer
        StartRunner.settleUntil(() -> shown(page.getWindow().getDecorView(), "Tomas Reyes") != null);
        return page;
    }

    private static int invitationsTo(String userId) {
        int count = 0;
        // Expects a "messages" array in the server data.
        for (JsonElement element : StartRunner.server().data().getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            // Three fields must match: recipient, kind "collab", and rec_id "r1". A message
            // without rec_id compares as an empty string and is not counted.
            if (userId.equals(message.get("to").getAsString()) && "collab".equals(message.get("kind").getAsString())
                    && "r1".equals(message.has("rec_id") ? message.get("rec_id").getAsString() : "")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aTickedFriendIsSentTheInvitationToTheRecording() {
        ShareToFriendsActivity page = openForRecording();
        View friend = shown(page.getWindow().getDecorView(), "Tomas Reyes");
        ((View) friend.getParent()).findViewById(R.id.cb_choose).performClick();
        // The cb_choose box in the friend name's parent row was clicked just above. A settle runs
        // between the tick and the share.
        StartRunner.settle(300);
        page.findViewById(R.id.btn_share).performClick();
        // Holds once the page is finishing and exactly one matching invitation to 1002 is stored.
        StartRunner.settleUntil(() -> page.isFinishing() && invitationsTo("1002") == 1);

        assertEquals(1, invitationsTo("1002"));
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void sharingWithNoFriendTickedSendsNothing() {
        ShareToFriendsActivity page = openForRecording();
        // The count is taken first, so the check compares against whatever earlier tests left on
        // the server.
        int before = invitationsTo("1002");
        page.findViewById(R.id.btn_share).performClick();
        StartRunner.settleUntil(() -> "Choose a friend first".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Choose a friend first", ShadowToast.getTextOfLatestToast());
        assertEquals(before, invitationsTo("1002"));
        // With nothing ticked, the page stays open.
        assertFalse(page.isFinishing());
    }
}
