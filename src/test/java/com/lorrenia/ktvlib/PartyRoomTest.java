package com.lorrenia.ktvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** A party room, opened from the main page's room tab as a user does, against the server and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PartyRoomTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aRoomOpensFromTheRoomTabAndTheUserJoinsItsMembers() throws Exception {
        StartRunner.boot(folder.getRoot());
        Activity room = tap("Evening Songs");
        assertEquals(PartyActivity.class, room.getClass());
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        for (int i = 0; i < 100 && !(RoomManager.INSTANCE.getJoined() && StartRunner.gateway().members(0, 5001L).contains(uid)); i++) {
            StartRunner.settle(100);
        }
        assertTrue("the user joined the room", RoomManager.INSTANCE.getJoined());
        assertTrue(StartRunner.gateway().members(0, 5001L).contains(uid));
    }

    /** Taps the shown view with this text, once it shows. */
    private static Activity tap(String text) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StartRunner.perform("tap:" + text);
            } catch (IllegalArgumentException notShownYet) {
                if (i == 100) {
                    throw notShownYet;
                }
                StartRunner.settle(100);
            }
        }
    }
}
