/*
 * Checks that EventLogger hands its records to the module registered as "app" through
 * RouterManager, and that PreferenceStore's bridge routes a call to a named module. A click logged
 * before init is still delivered once init has run, so two records are expected with the click
 * first. The RegisteredModules rule restores the modules that were registered before each test,
 * since AppModule takes the "app" name while the test runs.
 */
package com.lorrenia.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.lorrenia.framework.loader.router.RegisteredModules;
import com.lorrenia.framework.loader.router.RouterManager;
import com.lorrenia.framework.module.bridge.PreferenceStore;
import com.lorrenia.framework.state.module.RouteModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventLoggerTest {

    /** The app's own modules are back for the tests after this one. */
    @Rule
    public final RegisteredModules registeredModules = new RegisteredModules();

    /**
     * The "app" module as the app registers it: it keeps the records that the logger hands over.
     */
    static class AppModule implements RouteModule {
        /**
         * Each record is the params array of one route call to /log/recordLog.
         */
        final List<Object[]> records = new ArrayList<>();

        @NotNull
        @Override
        public String getModuleName() {
            return "app";
        }

        @Override
        public Object route(@NotNull Uri uri, @NotNull Object... params) {
            if ("/log/recordLog".equals(uri.getPath())) {
                records.add(params);
                return null;
            }
            // Any other path answers with text naming that path, so the bridge test can see which
            // call reached this module.
            return "answer to " + uri.getPath();
        }

        @Override
        public void init() {
        }
    }

    @Test
    public void eventsReachTheAppModuleOnceTheLoggerIsInitialised() {
        AppModule app = new AppModule();
        RouterManager.INSTANCE.register(app);

        // Logged before init, yet it is expected as the first record, so it must be held back and
        // delivered after init.
        EventLogger.getInstance().logClick("home", "banner", "push",
                Collections.singletonMap("data_source", "feed"));
        EventLogger.getInstance().init();
        EventLogger.getInstance().logEvent("home", "refresh");

        assertEquals(2, app.records.size());
        Object[] click = app.records.get(0);
        // Slot 1 carries the "data_source" value from the extra map, and slot 3 carries the JSON
        // text; the other slots are not checked.
        assertEquals("feed", click[1]);
        String json = (String) click[3];
        assertTrue(json, json.contains("\"type\":\"click\"") && json.contains("\"page\":\"home\"")
                && json.contains("\"name\":\"banner\"") && json.contains("\"source\":\"push\""));
        assertTrue(((String) app.records.get(1)[3]).contains("\"name\":\"refresh\""));
    }

    @Test
    public void theBridgeAnswersFromTheNamedModuleAndNullWithoutOne() {
        RouterManager.INSTANCE.register(new AppModule());

        assertEquals("answer to /getUserAgent", PreferenceStore.LogBridge.call("app", "/getUserAgent"));
        // With no module named "nobody", the bridge answers null rather than throwing.
        assertNull(PreferenceStore.LogBridge.call("nobody", "/getUserId"));
    }
}
