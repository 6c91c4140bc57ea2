/*
 * Checks that SongNavigator opens pages by routing to the module registered as "app". Each call
 * should reach that module with its own path, followed by the activity and the call's arguments in
 * order. AppModule records the path and arguments of every route call and returns null. The
 * RegisteredModules rule restores the modules present before the test, since this module takes the
 * "app" name.
 */
package com.lorrenia.framework.route;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import com.lorrenia.framework.loader.router.RegisteredModules;
import com.lorrenia.framework.loader.router.RouterManager;
import com.lorrenia.framework.state.module.RouteModule;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SongNavigatorTest {

    /** The app's own modules are back for the tests after this one. */
    @Rule
    public final RegisteredModules registeredModules = new RegisteredModules();

    /** The "app" module: it keeps the paths and arguments it is called with. */
    static class AppModule implements RouteModule {
        final List<String> paths = new ArrayList<>();
        final List<Object[]> args = new ArrayList<>();

        @NotNull
        @Override
        public String getModuleName() {
            return "app";
        }

        @Override
        public Object route(@NotNull Uri uri, @NotNull Object... params) {
            paths.add(uri.getPath());
            args.add(params);
            return null;
        }

        @Override
        public void init() {
        }
    }

    @Test
    public void thePublishPageIsOpenedByTheAppModuleWithTheCapture() {
        AppModule app = new AppModule();
        RouterManager.INSTANCE.register(app);
        // get() without setup leaves the activity uncreated, which is enough here because it is
        // only passed along.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Object capture = new Object();

        SongNavigator.INSTANCE.toVideoPublish(activity, capture);
        // 1001 is boxed to an Integer, and assertArrayEquals compares with equals, so it matches
        // the expected 1001.
        SongNavigator.INSTANCE.toEditRecordAudio(activity, 1001);

        assertEquals("/toVideoPublish", app.paths.get(0));
        // A plain Object is equal only to itself, so the very same activity and capture objects
        // must arrive.
        assertArrayEquals(new Object[]{activity, capture}, app.args.get(0));
        assertEquals("/toEditRecordAudio", app.paths.get(1));
        assertArrayEquals(new Object[]{activity, 1001}, app.args.get(1));
    }
}
