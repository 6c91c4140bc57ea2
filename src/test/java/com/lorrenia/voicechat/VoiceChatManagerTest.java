/*
 * Drives the voice chat singleton through a room's life: session start, join, role change, mute,
 * leave and engine switch. The callbacks the page would hear are logged as short strings in
 * events. Callbacks are read only after settle() has idled the main looper. setUp swaps
 * App.INSTANCE for the test application, and tearDown resets the manager and restores the previous
 * App.INSTANCE, because the singleton's state would otherwise carry into the next test. The last
 * test drives TTTVoiceChatImpl directly, so that an engine event about another user can be fed
 * straight to the channel.
 */
package com.lorrenia.voicechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorrenia.framework.App;
import com.lorrenia.voicechat.ttt.TTTVoiceChatImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A voice room's channel through VoiceChatManager, on the engines' stand-ins (zorro: 2, TTT: 1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceChatManagerTest {

    /**
     * Callback names with their arguments, in arrival order. The list is cleared between steps so
     * that each assertion sees a single step's output.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * Kept so that tearDown can restore App.INSTANCE for the tests that follow.
     */
    private Application appBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        appBefore = App.INSTANCE;
        App.INSTANCE = app;
    }

    @After
    public void tearDown() {
        // Resetting the process-wide manager and then running its queued work keeps one test's
        // room from reaching the next test.
        VoiceChatManager.INSTANCE.reset();
        settle();
        App.INSTANCE = appBefore;
    }

    @Test
    public void aListenerJoinsTakesTheMicMutesAndLeaves() {
        assertTrue(VoiceChatManager.INSTANCE.startSession(0, 2, app));
        VoiceChatManager.INSTANCE.setCallback(new Recorder());
        // The arguments are user 1001, role 1 and room 77. The "joined 1001 1 77" event repeats
        // them in that order.
        assertTrue(VoiceChatManager.INSTANCE.joinRoom(1001, 1, 77, null));
        settle();
        // a listener records nothing
        assertEquals("[joined 1001 1 77]", events.toString());
        assertEquals(77, VoiceChatManager.INSTANCE.getRoomInfo().getRoomId());
        // While in role 1, no uid is on the mic.
        assertEquals(0, VoiceChatManager.INSTANCE.getMicUids().length);

        events.clear();
        // Changing to role 2 sends a role event and then an audio start. Afterwards the user's own
        // uid 1001 is the only mic uid.
        assertTrue(VoiceChatManager.INSTANCE.changeRole(2));
        settle();
        assertEquals("[role 2, audio started]", events.toString());
        assertArrayEquals(new Long[]{1001L}, VoiceChatManager.INSTANCE.getMicUids());

        VoiceChatManager.INSTANCE.setMicMuted(true);
        // The mute shows in the room info and its callback is already in events, with no settle
        // needed.
        assertTrue(VoiceChatManager.INSTANCE.getRoomInfo().isMute());
        assertTrue(events.contains("muted true"));

        events.clear();
        VoiceChatManager.INSTANCE.leaveRoom();
        settle();
        assertEquals("[left]", events.toString());
        assertFalse(VoiceChatManager.INSTANCE.getRoomInfo().isConnected());
    }

    @Test
    public void switchingTheEngineJoinsTheSameRoomAgainWithTheMicStillMuted() {
        VoiceChatManager.INSTANCE.startSession(0, 2, app);
        VoiceChatManager.INSTANCE.setCallback(new Recorder());
        // This test joins with role 2 directly, unlike the first one.
        VoiceChatManager.INSTANCE.joinRoom(1001, 2, 77, null);
        settle();
        VoiceChatManager.INSTANCE.setMicMuted(true);

        // The engine's stream type becomes "3T", while the room id, the role and the mute stay as
        // they were.
        VoiceChatManager.INSTANCE.switchSdk("3T", "token");
        settle();
        assertEquals("3T", VoiceChatManager.INSTANCE.getStreamType());
        assertEquals(77, VoiceChatManager.INSTANCE.getRoomInfo().getRoomId());
        assertEquals(2, VoiceChatManager.INSTANCE.getRoomInfo().getRole());
        assertTrue(VoiceChatManager.INSTANCE.getRoomInfo().isMute());
        // the old channel's leave is not handed on: the room was joined again instead
        assertFalse(events.contains("left"));
    }

    @Test
    public void anUnknownEngineGivesNoChannelAndARoleChangeNeedsARoom() {
        // Engine 5 starts no session, and a join without a session then fails.
        assertFalse(VoiceChatManager.INSTANCE.startSession(0, 5, app));
        assertFalse(VoiceChatManager.INSTANCE.joinRoom(1001, 1, 77, null));

        VoiceChatManager.INSTANCE.startSession(0, 2, app);
        // Once a session has started but before any join, a role change is refused.
        assertFalse(VoiceChatManager.INSTANCE.changeRole(2));
    }

    @Test
    public void anotherUserTakingTheMicLeavesThisListenerInTheAudience() {
        // Created and initialised outside the manager so that the engine event can be fed to this
        // channel directly.
        TTTVoiceChatImpl channel = new TTTVoiceChatImpl();
        assertTrue(channel.initSdk(0, app));
        channel.setCallback(new Recorder());
        channel.joinRoom(1001, 1, 77, null);
        settle();
        events.clear();

        // the engine tells that user 2002 of the room became a broadcaster
        channel.onUserRoleChanged(2002, 1);
        settle();
        // Another user's role change must not reach this listener as a role event, and the local
        // role stays 1.
        assertFalse(events.contains("role 2"));
        assertEquals(1, channel.getVoiceChatStat().getRole());
        // This channel was created outside the manager, so it is destroyed here.
        channel.destroySdk();
    }

    private static void settle() {
        // Idles the main looper five times in a row, so that callbacks queued in several hops
        // reach events before a test reads it.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the room's page hears. */
    private class Recorder implements VoiceChatCallback {
        /**
         * Only the callbacks that the tests assert on add to events; the others are left empty.
         */
        @Override public void onJoinSuccess(long userId, int role, long roomId) { events.add("joined " + userId + " " + role + " " + roomId); }
        @Override public void onLeave() { events.add("left"); }
        @Override public void onError(int error) { events.add("error " + error); }
        @Override public void onConnectionLost() { events.add("lost"); }
        @Override public void onFirstAudioRender(long uid) { }
        @Override public void onLocalAudioStats(int totalBitrate, int totalReceived, float wave, int decodeDuration) { }
        @Override public void onRoleChanged(int role) { events.add("role " + role); }
        @Override public void onRemoteAudioStats(long uid, int totalBitrate, int totalReceived, float wave, int queueDuration, int decodeDuration) { }
        @Override public void onReconnecting() { }
        @Override public void onRemoteUserJoined(long uid) { }
        @Override public void onRemoteUserLeft(long uid) { }
        @Override public void onRemoteSpeaking(long uid, boolean speaking, int volume) { }
        @Override public void onAudioMuted(boolean muted) { events.add("muted " + muted); }
        @Override public void onMessage(String message) { }
        @Override public void onRoomDestroyed() { }
        @Override public void onEvent() { }
        @Override public void onAudioStart() { events.add("audio started"); }
    }
}
