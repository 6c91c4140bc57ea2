/*
 * Checks that grabbing red packet 9001 of room 7001 through RedEnvelopeGrabDialog pays user 1001
 * once and refuses a second grab. A local AppServer runs for the whole class, and its address goes
 * into the AppConfig server property so the app's requests reach it. Each test signs in first.
 * grab opens the dialog, waits until the result text stops showing the waiting string, and returns
 * the dialog. The test then reads the result text and the grabbers list from the dialog, and reads
 * the balance straight from the server's data.
 */
package com.lorrenia.quasato.online.fragment.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.onlinelib.R;

import localserver.AppServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * A room's red packet grabbed through the grab dialog, against the server stand-in (data.json's live
 * red packet 9001 of room 7001: 100 gold in three shares, one taken by 1003).
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeGrabDialogTest {

    /**
     * Shared by the class: created in startServer, stopped in stopServer, and read by gold() while
     * tests run.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start();
        // Must be set before any request is made; stopServer clears it before stopping the server
        // so no later test finds a dead address.
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /**
     * Reads user 1001's current_gold from the server's live balances, so the test checks what the
     * server kept, not what the dialog claims.
     */
    private static long gold() {
        return server.data().getAsJsonObject("live").getAsJsonObject("balances").getAsJsonObject("1001")
                .get("current_gold").getAsLong();
    }

    /** Opens the grab dialog as the live room does and waits for the server's answer; its dialog. */
    private static Dialog grab(FragmentActivity room, boolean[] closed) {
        // closed is a one-element array so the callback can set it; the callback returns Unit
        // because the dialog takes a Kotlin function.
        RedEnvelopeGrabDialog.show(room, 9001L, "7001", 1, () -> {
            closed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        StartRunner.settle(100);
        RedEnvelopeGrabDialog dialog = (RedEnvelopeGrabDialog) room.getSupportFragmentManager().findFragmentByTag("RedEnvelopeGrabDialog");
        TextView result = dialog.requireDialog().findViewById(R.id.rp_grab_result);
        String waiting = room.getString(R.string.rp_grab_waiting);
        // Polls at most 150 times at 100 ms steps, about 15 s, while the waiting text is still
        // shown; after that it returns anyway and the assertions report the failure.
        for (int wait = 0; wait < 150 && waiting.contentEquals(result.getText()); wait++) {
            StartRunner.settle(100);
        }
        return dialog.requireDialog();
    }

    @Test
    public void aRedPacketIsGrabbedOnceAndASecondGrabIsRefused() {
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        long before = gold();
        boolean[] closed = {false};

        Dialog first = grab(room, closed);
        assertEquals("You got 35 gold", ((TextView) first.findViewById(R.id.rp_grab_result)).getText().toString());
        RecyclerView users = first.findViewById(R.id.rp_grab_users);
        // Two grabbers after this grab: the share already taken by 1003 plus the one just taken by
        // 1001.
        assertEquals(2, users.getAdapter().getItemCount());
        assertEquals(before + 35, gold());
        // Closing must run the close callback; the settle lets the dismissal finish before closed
        // is checked.
        first.findViewById(R.id.rp_grab_close).performClick();
        StartRunner.settle(100);
        assertTrue(closed[0]);

        // The second grab reuses the same room and closed array; the balance staying at before +
        // 35 shows the refusal paid nothing.
        Dialog second = grab(room, closed);
        assertEquals("You have grabbed this red packet already",
                ((TextView) second.findViewById(R.id.rp_grab_result)).getText().toString());
        assertEquals(before + 35, gold());
    }
}
