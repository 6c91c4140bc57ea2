/*
 * Signs in as 1001, opens InviteUserActivity and waits until its link text is filled in. It then
 * checks the link's form and that the copy button puts the same text on the clipboard.
 */
package com.lorrenia.voicex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The invite page shows the signed-in user's invite link and copies it. */
@RunWith(RobolectricTestRunner.class)
public class InviteUserActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void itShowsTheUsersInviteLinkAndCopiesIt() {
        StartRunner.signIn("mira@example.com", "evening1");
        assertEquals("1001", UserManager.getCurrentUserId());
        InviteUserActivity page = Robolectric.buildActivity(InviteUserActivity.class).setup().get();
        TextView link = page.findViewById(R.id.tv_invite_friend_link);
        // Up to 50 settle rounds of 100, since the link arrives after the page starts.
        for (int waited = 0; link.getText().length() == 0 && waited < 5_000; waited += 100) {
            StartRunner.settle(100);
        }

        Uri shown = Uri.parse(link.getText().toString());
        assertTrue(shown.toString(), shown.toString().startsWith("https://invite.example/"));
        // The link query parameter must end with the signed-in user's id as invite_uid; if the
        // check fails, the parameter itself is the assertion message.
        assertTrue(shown.getQueryParameter("link"), shown.getQueryParameter("link").endsWith("&invite_uid=1001"));

        page.findViewById(R.id.btn_invite_friend_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the shown text exactly.
        assertEquals(link.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
