package com.lorrenia.quasato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorrenia.config.AppConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.lorrenia.framework.smgateway.server.RoomGatewayStandIn;

import localserver.AppServer;

/**
 * The start command (README): boots the app under Robolectric as Android does. Robolectric
 * creates the manifest's Application; this runner then starts the manifest's launcher activity
 * and each activity that it starts in turn (the splash hands on to the main page with its tabs),
 * each through its own lifecycle, prints each step and saves a PNG of each screen under
 * target/start/. The app's server is the local replacement (stubs/localserver), which the
 * app.server setting points the app at. Run it with {@code mvn -B test -Dtest=StartRunner}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private static AppServer server;
    private static RoomGatewayStandIn gateway;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start();
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
        gateway = new RoomGatewayStandIn();
        System.setProperty(RoomGatewayStandIn.ADDRESS_SETTING, gateway.address());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
        System.clearProperty(RoomGatewayStandIn.ADDRESS_SETTING);
        gateway.close();
    }

    @Test
    public void start() throws Exception {
        for (Activity screen : boot(new File("target/start"))) {
            step("shown: " + screen.getClass().getName());
        }
    }

    /**
     * Runs the start as the host does and returns each screen, in the order started, left
     * resumed. Screens are saved as PNGs into folder.
     */
    static List<Activity> boot(File folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        step("application created: " + app.getClass().getName() + " (server " + server.getAddress() + ")");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo launcher = launchers.get(0);
        intent.setClassName(app, launcher.activityInfo.name);

        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < 5) {
            Activity activity = launch(intent);
            screens.add(activity);
            save(activity, new File(folder, screens.size() + "-" + activity.getClass().getSimpleName() + ".png"));
            intent = waitForNextStarted(app, 10_000);
        }
        return screens;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        step(type.getSimpleName() + ": onCreate");
        controller.create();
        step(type.getSimpleName() + ": onStart");
        controller.start().postCreate(null);
        step(type.getSimpleName() + ": onResume");
        controller.resume().visible();
        settle(1_000);
        return controller.get();
    }

    /**
     * Lets the main looper run, in real time as the app's worker threads and the server answer,
     * until an activity was started or millis passed; null when none was started.
     */
    private static Intent waitForNextStarted(Application app, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                step("started: " + next.getComponent().getClassName());
                return next;
            }
            settle(100);
        }
        return null;
    }

    /** Runs what the main looper has due, then sleeps and runs again, for millis. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        step("saved " + file.getPath());
    }

    private static void step(String text) {
        System.out.println("[start] " + text);
    }
}
