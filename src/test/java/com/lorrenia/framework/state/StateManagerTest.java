/*
 * Drives the StateManager singleton with loaders and callbacks keyed by state number. Every load,
 * completion and error goes into the shared events list, so the assertions check their exact
 * order. The inner Loader calls notifyLoaded when finish is set and throws when given a failure.
 * Otherwise it stays pending until the test calls onLoaded. A StartupTask is also checked for
 * reporting under its priority and for receiving the application as its context.
 */
package com.lorrenia.framework.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorrenia.framework.loader.BaseApplicationLoader;
import com.lorrenia.framework.startup.StartupTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StateManagerTest {

    /**
     * Loaders and callback recorders append to this one list, so their interleaving is visible.
     */
    private final List<String> events = new ArrayList<>();

    private class Loader extends BaseApplicationLoader {
        final int type;
        final Throwable failure;
        final boolean finish;

        Loader(int type, Throwable failure, boolean finish) {
            this.type = type;
            this.failure = failure;
            this.finish = finish;
        }

        @Override
        public int getLoaderType() {
            return type;
        }

        @Override
        protected void onLoad() throws Throwable {
            events.add("load " + type);
            if (failure != null) {
                // The throwable leaves onLoad, and the test expects it to reach the callback for
                // that type as onError while the next loader still runs.
                throw failure;
            }
            if (finish) {
                notifyLoaded();
            }
        }
    }

    /**
     * Each entry is tagged with its state so events from different states can be told apart.
     */
    private AppLaunchCallback recorder(int state) {
        return new AppLaunchCallback() {
            @Override
            public void onComplete() {
                events.add("complete " + state);
            }

            @Override
            public void onError(Throwable e) {
                events.add("error " + state + " " + e.getMessage());
            }
        };
    }

    @Test
    public void loadersRunInOrderAndEachStateReachesItsCallbacks() {
        StateManager manager = StateManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.addStateCallback(101, recorder(101));
        manager.addStateCallback(102, recorder(102));

        manager.addLoader(new Loader(101, null, true));
        manager.addLoader(new Loader(102, new IllegalStateException("broken"), false));
        manager.addLoader(new Loader(103, null, true));

        // Loader 101 finishes and its callback completes before 102 loads. The exception from 102
        // goes to onError and does not stop 103. Loader 103 has no callback, so it adds only its
        // load entry.
        assertEquals(List.of("load 101", "complete 101", "load 102", "error 102 broken", "load 103"), events);
    }

    @Test
    public void aLoaderThatHasNotFinishedHoldsBackTheNextAndLateCallbacksHearAtOnce() {
        StateManager manager = StateManager.getInstance();
        // This loader never calls notifyLoaded, so 112, added after it, must not load until
        // onLoaded(pending) is called.
        Loader pending = new Loader(111, null, false);
        manager.addLoader(pending);
        manager.addLoader(new Loader(112, null, true));
        assertEquals(List.of("load 111"), events);

        manager.onLoaded(pending);
        // The callback is added after 112 has already loaded. It is still expected to hear
        // completion at once, and getState should then report 112.
        manager.addStateCallback(112, recorder(112));

        assertEquals(List.of("load 111", "load 112", "complete 112"), events);
        assertEquals(112, manager.getState());
    }

    @Test
    public void startupTasksReportUnderTheirPriorityAndRunOnlyInTheMainProcess() {
        StateManager manager = StateManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous task write the result back.
        boolean[] seen = new boolean[1];
        StartupTask task = new StartupTask() {
            @Override
            protected void onExecute() {
                // enabled is expected to be true here, under the Robolectric application passed to
                // init.
                seen[0] = enabled;
                finish();
            }

            @Override
            public int getPriority() {
                return 121;
            }
        };
        // The callback is keyed by 121, the task's getPriority value, because a StartupTask
        // reports under its priority.
        manager.addStateCallback(121, recorder(121));
        manager.addLoader(task);

        assertEquals(true, seen[0]);
        assertEquals(List.of("complete 121"), events);
        assertSame(RuntimeEnvironment.getApplication(), task.getContext());
    }
}
