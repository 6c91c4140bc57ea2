package com.lorrenia.quasato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.exoplayer2.ExoPlayer;
import com.lorrenia.framework.state.AppLaunchCallback;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.quasato.detail.ExhibitActivity;
import com.lorrenia.quasato.player.DispatchingPlayer;
import com.lorrenia.quasato.player.PlayerHolderKt;
import com.lorrenia.quasato.player.exo.ExoActualPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Application's jobs: its loaders run one after another and are reported under their states,
 * it counts whether an activity is in the foreground, and on each destroyed activity it pauses and
 * then stops the shared player unless a keep-alive activity is left. StateManager, the counters and
 * the player are process-wide, so each test first sets back what earlier tests left in them.
 */
@RunWith(RobolectricTestRunner.class)
public class QuasaToApplicationTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void loadersRunInTurnAndAreReportedUnderTheirStates() throws Exception {
        StateManager states = StateManager.getInstance();
        // Let the start that Robolectric's onCreate began end, then forget every reported state.
        settleUntil(() -> !field(StateManager.class, "running").getBoolean(states), 20_000);
        ((SparseArray<?>) field(StateManager.class, "outcomes").get(states)).clear();
        ((SparseArray<?>) field(StateManager.class, "callbacks").get(states)).clear();
        ((List<?>) field(StateManager.class, "pending").get(states)).clear();
        field(StateManager.class, "running").setBoolean(states, false);

        List<String> reported = new CopyOnWriteArrayList<>();
        for (int state : new int[]{2, 1, 3, 0}) {
            states.addStateCallback(state, new AppLaunchCallback() {
                @Override
                public void onComplete() {
                    reported.add(String.valueOf(state));
                }

                @Override
                public void onError(Throwable e) {
                    // A loader that fails still ends its turn (the second onCreate of one process
                    // fails where Glide takes its view tag id only once).
                    reported.add(String.valueOf(state));
                }
            });
        }
        RuntimeEnvironment.getApplication().onCreate();
        settleUntil(() -> reported.size() == 4, 20_000);

        // ApplicationLoader ends on an io thread; the others wait for it.
        assertEquals(Arrays.asList("0", "3", "1", "2"), reported);
    }

    @Test
    public void inForegroundWhileAnActivityIsResumed() throws Exception {
        field(QuasaToApplication.class, "resumedCount").setInt(null, 0);
        field(QuasaToApplication.class, "pausedCount").setInt(null, 0);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertTrue(QuasaToApplication.isInForeground());

        activity.pause();
        assertFalse(QuasaToApplication.isInForeground());
    }

    @Test
    public void aKeepAliveActivityKeepsThePlayerGoing() throws Exception {
        DispatchingPlayer player = playSong();
        Robolectric.buildActivity(ExhibitActivity.class).create();

        Robolectric.buildActivity(Activity.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Neither paused nor stopped, also after the later checks.
        assertTrue(playWhenReady(player));
        assertNotEquals(0, player.getProgress());
    }

    @Test
    public void withNoKeepAliveActivityThePlayerIsPausedAtOnceAndThenStopped() throws Exception {
        DispatchingPlayer player = playSong();

        Robolectric.buildActivity(Activity.class).create().destroy();
        // Paused at once, not yet stopped (stop reports state 0) ...
        assertFalse(playWhenReady(player));
        assertNotEquals(0, player.getProgress());

        // ... and stopped by the checks posted for later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, player.getProgress());
    }

    /**
     * Stops the shared player and lets its playback thread answer each call: a call that the
     * test's end cuts off leaves the player deaf to its own state for the later tests in this JVM.
     */
    @After
    public void stopThePlayer() throws Exception {
        DispatchingPlayer player = PlayerHolderKt.getPlayerInstance();
        player.stop();
        Object exo = field(ExoActualPlayer.class, "exo").get(field(DispatchingPlayer.class, "actual").get(player));
        Field acks = field(exo.getClass(), "pendingOperationAcks");
        settleUntil(() -> acks.getInt(exo) == 0, 10_000);
    }

    /** The shared player, opened to play; StateManager forgets the activities of earlier tests. */
    private static DispatchingPlayer playSong() {
        StateManager.getInstance().getActivities().clear();
        DispatchingPlayer player = PlayerHolderKt.getPlayerInstance();
        player.open(Uri.parse("file:///nonexistent/song.m4a"), true, false, Collections.emptyMap());
        assertTrue(playWhenReady(player));
        return player;
    }

    private static boolean playWhenReady(DispatchingPlayer player) {
        try {
            Object actual = field(DispatchingPlayer.class, "actual").get(player);
            return ((ExoPlayer) field(ExoActualPlayer.class, "exo").get(actual)).getPlayWhenReady();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets the main looper run in real time, as the app's worker threads go on, until done or millis passed. */
    private static void settleUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            StartRunner.settle(100);
        }
    }
}
