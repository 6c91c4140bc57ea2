package com.lorrenia.quasato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.voicex.activity.MainTabActivity;
import com.lorrenia.quasato.common.AppSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The splash page (SplashActivity), launched as the host does against the server stand-in: a
 * cached launch image holds it for its countdown until the skip view is tapped; with the app's
 * server not answering it still opens the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /** The cached launch image lives in the app's settings, which outlast one test's app. */
    @After
    public void forgetLaunchImage() {
        AppSettings store = QuasaToApplication.getAppComponent().getAppSettings();
        for (String key : new String[] {"ad_mediaurl", "ad_mediatype", "ad_action", "ad_showtime"}) {
            store.remove(key);
        }
        // so does the session
        UserManager.logout();
    }

    @Test
    public void skipEndsTheLaunchImagesCountdown() {
        // Stored as AppConfigManager.applyConfig stores a config's launch image: shown 10 seconds.
        AppSettings store = QuasaToApplication.getAppComponent().getAppSettings();
        store.putString("ad_mediaurl", System.getProperty(AppConfig.SERVER_SETTING) + "/launch.jpg");
        store.putInt("ad_mediatype", 1);
        store.putString("ad_action", "");
        store.putInt("ad_showtime", 10);
        Application app = RuntimeEnvironment.getApplication();

        SplashActivity splash = launch().get();
        StartRunner.settle(1_500);
        assertNull(shadowOf(app).getNextStartedActivity());

        splash.findViewById(R.id.ll_launch_timing).performClick();
        StartRunner.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        // the server signs the app in silently as a guest: the signed-in main page
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(application = NoServerApplication.class)
    public void withoutTheServerTheSplashStillOpensHome() throws IOException {
        // Clients that an earlier test's app built keep that server's address: stop it too.
        StartRunner.stopServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SplashActivity splash = launch().get();
            // the silent sign-in fails once the retry after the refused connection fails too
            StartRunner.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            StartRunner.startServer();
        }
    }

    /**
     * The app's own Application, created while the server setting names a port where nothing
     * listens; the setting is put back once the app has read it.
     */
    public static class NoServerApplication extends QuasaToApplication {
        @Override
        public void onCreate() {
            String server = System.getProperty(AppConfig.SERVER_SETTING);
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(AppConfig.SERVER_SETTING, "http://127.0.0.1:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            try {
                super.onCreate();
            } finally {
                System.setProperty(AppConfig.SERVER_SETTING, server);
            }
        }
    }

    private static ActivityController<SplashActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent)
                .create().start().postCreate(null).resume().visible();
    }
}
