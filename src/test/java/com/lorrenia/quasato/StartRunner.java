package com.lorrenia.quasato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.general.publish.SendService;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.QuasaToPlayerService;
import com.lorrenia.quasato.user.UserApi;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.LoginModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.lorrenia.framework.smgateway.server.RoomGatewayStandIn;
import com.lorrenia.imsdk.IMService;
import com.lorrenia.imsdk.server.IMServerStandIn;

import localserver.AppServer;
import localserver.KtvEndpoints;

/**
 * The start command (README): boots the app under Robolectric as Android does. Robolectric
 * creates the manifest's Application; this runner then starts the manifest's launcher activity
 * and each activity that it starts in turn (the splash hands on to the main page with its tabs),
 * each through its own lifecycle, prints each step and saves a PNG of each screen under
 * target/start/. A screen that finishes is destroyed and hands its result to the screen that
 * started it for one, which comes back on top; each service that the app starts is run. The app's server is the local replacement
 * (stubs/localserver, or the data of -Dstart.data=FILE), which the app.server setting points the
 * app at; its chats go through the IM server stand-in (startIMServer). Then the user's steps of -Dstart.do="STEP;STEP;..." are done in order on the screen on
 * top, each followed by the screens that it starts:
 * <ul>
 * <li>{@code tap:NAME} taps the shown view whose id is NAME, else the shown view whose text is NAME
 * (or the nearest clickable view around it); a view that takes touches rather than clicks (a
 * shutter) gets a touch down then up, as a finger's tap;</li>
 * <li>{@code hold:NAME} long-presses the shown view whose id or text is NAME (or the nearest
 * long-clickable view around it), as a finger held on it;</li>
 * <li>{@code type:NAME=TEXT} types TEXT into the field whose id is NAME (or the field inside it);</li>
 * <li>a TEXT, or a {@code start:} extra's VALUE, written {@code code:ADDRESS} is the last code that the server
 * sent to ADDRESS (an email address or phone number), as the user reads it in the mail or text;</li>
 * <li>{@code enter:NAME} presses the keyboard's action key on the field whose id is NAME (or the field
 * inside it), as the soft keyboard sends it: the field's editor action, else the enter key;</li>
 * <li>{@code back} presses back (on the dialog on top, if one is shown);</li>
 * <li>{@code link:URL} opens URL as Android delivers a link to the app (a VIEW intent);</li>
 * <li>{@code start:CLASS?NAME=VALUE&...} starts a screen that the manifest declares with string
 * extras, as {@code am start} does; a VALUE written int:3, long:3 or bool:true has that type, and one
 * written json:CLASS:{...} is that Parcelable (or Serializable) class made from the JSON (a bean that a page takes);</li>
 * <li>{@code keep:KEY=json:CLASS:{...}} keeps that bean in the app's memory under KEY (LyricStore's cache), as a
 * page's start() leaves a bean there for the page that it opens (the recorder's preview: its take's song);</li>
 * <li>{@code pick:FILE} answers the system's page that the app asked for last and that no screen of the
 * app is (a picker such as the gallery) with FILE, as that page does; a permission prompt that comes
 * before it is allowed;</li>
 * <li>{@code wait:SECONDS} lets SECONDS pass on the app's clock, as a user waits (singing a take).</li>
 * <li>{@code allow} allows the permission prompt that the app shows (the system's page that it asked
 * for last), as its Allow button does.</li>
 * </ul>
 * Run it with {@code mvn -B test -Dtest=StartRunner}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = com.lorrenia.quasato.utils.ShadowTimedAudioTrack.class)
public class StartRunner {

    private static AppServer server;
    /** The screens that are not finished, the one on top last. */
    private static final List<Screen> stack = new ArrayList<>();
    private static List<Activity> started;
    /** The services that the app started, by class name. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static File folder;
    private static int shots;
    /** The last page that the app asked for and that no screen of the app is, and the screen that asked; for pick. */
    private static Intent asked;
    private static Activity askedBy;

    /** A started screen, the screen that started it and the request code that it was started with. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }
    private static RoomGatewayStandIn gateway;
    private static IMServerStandIn imServer;

    @BeforeClass
    public static void startServer() throws IOException {
        String data = System.getProperty("start.data");
        startServer(data == null || data.isEmpty() ? null : new File(data));
    }

    /** Starts the server from the data file, or from stubs/localserver/data.json for null. */
    public static void startServer(File data) throws IOException {
        watchSpinningCalls();
        server = data == null ? AppServer.start() : AppServer.start(data);
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
        // the server's object storage, where the COS stand-in sends the app's uploads
        System.setProperty(com.tencent.cos.xml.CosXmlSimpleService.ADDRESS_SETTING, server.getAddress() + "/cos");
        // the uploader keeps its storage client, with the credential of the server that it first
        // asked, for the process: a new server's storage knows only its own, so it is made anew
        com.lorrenia.quasato.uploader.version2.cos.CosUploadTask.CosServiceHolder.setCosService(null);
        gateway = new RoomGatewayStandIn();
        gateway.setJoinCheck(KtvEndpoints.joinCheck(server));
        System.setProperty(RoomGatewayStandIn.ADDRESS_SETTING, gateway.address());
    }

    /** The gateway that the app is pointed at. */
    public static RoomGatewayStandIn gateway() {
        return gateway;
    }

    /**
     * Signs in by email and password through the app's user API (as the email page does), for tests
     * of a signed-in user's pages; waits for the app's own silent sign-in first, and signs in again
     * if a late one replaced the session.
     */
    public static void signIn(String email, String password) {
        // after the app's own silent sign-in at its start, which would replace this session
        long started = System.currentTimeMillis() + 20_000;
        while (!UserManager.isLoggedIn() && System.currentTimeMillis() < started) {
            settle(50);
        }
        // the app may have asked for more than one silent sign-in: wait until the session has
        // kept the same user for two seconds
        String user = UserManager.getCurrentUserId();
        long quiet = System.currentTimeMillis() + 2_000;
        while (System.currentTimeMillis() < quiet && System.currentTimeMillis() < started) {
            settle(100);
            String now = UserManager.getCurrentUserId();
            if (now == null ? user != null : !now.equals(user)) {
                user = now;
                quiet = System.currentTimeMillis() + 2_000;
            }
        }
        // a silent sign-in that the app asked for while signed out may still land after this one
        // and replace it: sign in again then (at most three times)
        for (int attempt = 0; attempt < 3; attempt++) {
            AtomicBoolean done = new AtomicBoolean();
            AtomicReference<String> userId = new AtomicReference<>();
            UserApi.UserActions.login(new LoginModel("email", email, password, null, null, null))
                    .doFinally(() -> done.set(true))
                    .subscribe(result -> {
                        userId.set(result.user == null ? null : result.user.userID);
                        step("signed in as " + email);
                    }, error -> step("sign-in failed: " + error));
            long end = System.currentTimeMillis() + 5_000;
            while (!done.get() && System.currentTimeMillis() < end) {
                settle(50);
            }
            settle(1_000);
            if (userId.get() == null || userId.get().equals(UserManager.getCurrentUserId())) {
                return;
            }
        }
    }

    /** The server that the app is pointed at. */
    public static AppServer server() {
        return server;
    }

    private static final AtomicBoolean watching = new AtomicBoolean();

    /**
     * OkHttp 3.14.9 can retry a call forever on a connection whose socket is already closed (its
     * RetryAndFollowUpInterceptor never gives that connection up): the Rx worker running the call spins, and every
     * load handed to that worker later in the run is lost. A watchdog stops such a call (an Rx thread that spent
     * most of the last 2 s on the CPU in that retry); the worker then goes on serving Rx.
     */
    @SuppressWarnings({"deprecation", "removal"})
    private static void watchSpinningCalls() {
        if (!watching.compareAndSet(false, true)) return;
        java.lang.management.ThreadMXBean cpu = java.lang.management.ManagementFactory.getThreadMXBean();
        Thread watchdog = new Thread(() -> {
            Map<Long, Long> last = new HashMap<>();
            while (true) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
                for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                    Thread thread = entry.getKey();
                    if (!thread.getName().startsWith("Rx")) continue;
                    long now = cpu.getThreadCpuTime(thread.getId());
                    Long before = last.put(thread.getId(), now);
                    boolean retrying = false;
                    for (StackTraceElement frame : entry.getValue()) {
                        retrying |= frame.getClassName().equals("okhttp3.internal.http.RetryAndFollowUpInterceptor");
                    }
                    if (retrying && before != null && now - before > 1_500_000_000L) {
                        System.out.println("[start] stopping a call that OkHttp retries without end on " + thread.getName());
                        thread.stop();
                    }
                }
            }
        }, "okhttp-retry-watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    @AfterClass
    public static void stopServer() {
        // what the tests played stops: the player would go on calling back into the next class's looper
        if (PlayerController.getInstance().getPlayer() != null) PlayerController.getInstance().getPlayer().stop();
        System.clearProperty(AppConfig.SERVER_SETTING);
        System.clearProperty(com.tencent.cos.xml.CosXmlSimpleService.ADDRESS_SETTING);
        server.stop();
        System.clearProperty(RoomGatewayStandIn.ADDRESS_SETTING);
        gateway.close();
        if (imServer != null) {
            System.clearProperty(AppConfig.IM_SERVER_SETTING);
            imServer.close();
            imServer = null;
        }
    }

    @Test
    public void start() throws Exception {
        // frames come as the steps' clock advances, as a screen's do, so a running animation
        // (a playing recording's page) does not hold the main looper
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        startIMServer();
        // the post pages and a capture's edit page bind the post sender's service
        serve(SendService.class);
        for (Activity screen : boot(new File("target/start"))) {
            step("shown: " + screen.getClass().getName());
        }
        String steps = System.getProperty("start.do", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
            }
        }
    }

    /**
     * Starts the IM server that the chats go through (each user of the server signs in with its id),
     * points the app at it and answers the app's binds to its IM service; returns the IM server.
     */
    public static IMServerStandIn startIMServer() {
        imServer = new IMServerStandIn(server);
        System.setProperty(AppConfig.IM_SERVER_SETTING, imServer.getUri());
        serve(IMService.class);
        return imServer;
    }

    /**
     * Runs the start as the host does and returns each screen, in the order started, left
     * resumed. Screens are saved as PNGs into folder.
     */
    public static List<Activity> boot(File folder) throws Exception {
        StartRunner.folder = folder;
        stack.clear();
        asked = null;
        services.clear();
        started = new ArrayList<>();
        shots = 0;
        Application app = RuntimeEnvironment.getApplication();
        step("application created: " + app.getClass().getName() + " (server " + server.getAddress() + ")");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo launcher = launchers.get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        // the start begins at the launcher: pages that the app asked for before are not started
        while (shadowOf(app).getNextStartedActivityForResult() != null) {
            shadowOf(app).clearNextStartedActivities();
        }
        startProviders();
        serve(QuasaToPlayerService.class);
        // the downloads' service (FileDownloader's, in a process of its own on a device)
        serve(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class);
        launch(intent, null, -1);
        follow(10_000);
        return started;
    }

    /**
     * The host's part at the process start: each content provider that the manifest declares is
     * created (Robolectric creates none), e.g. the Facebook SDK's, which initializes the SDK; the app's
     * file provider is left to Robolectric.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            // the file provider keeps the folders it first sees in a static cache, which would outlive
            // this run's folders under Robolectric (one class loader for many tests); it works created lazily
            if (provider.name.equals("androidx.core.content.FileProvider")) {
                continue;
            }
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /**
     * The host's part for a service that the app binds: the service is created, and the app's
     * binds to it are answered with its binder (Robolectric alone answers them with none).
     */
    public static void serve(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        takeDownloadMessages(service);
    }

    /**
     * FileDownloader's service runs in its own process on a device; here a new one's handler takes the
     * one message flow from the app (and hands each message back into it through the app's callback,
     * without end, or to no callback): the app takes it back.
     */
    private static void takeDownloadMessages(Service service) {
        if (service instanceof com.liulishuo.filedownloader.services.FileDownloadService) {
            com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
        }
    }

    /**
     * Does one user step (see the class comment) on the screen on top, follows the screens that it
     * starts and finishes, and saves the screen on top; returns the screen on top.
     */
    public static Activity perform(String step) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        step("step " + step);
        switch (kind) {
            case "tap": {
                View view = find(arg, true);
                if (view != null && !view.isClickable() && touch(view)) {
                    step("touched " + describe(view));
                    break;
                }
                while (view != null && !view.isClickable() && view.getParent() instanceof View
                        && !(view.getParent() instanceof android.widget.AdapterView)) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    throw new IllegalArgumentException("no shown view has the id or text " + arg);
                }
                if (!view.isClickable() && view.getParent() instanceof android.widget.AdapterView) { // a list's row, as a finger picks it
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    step("picked row " + position + " of " + describe(list));
                    break;
                }
                view.performClick();
                step("tapped " + describe(view));
                break;
            }
            case "hold": {
                View view = find(arg, true);
                while (view != null && !view.isLongClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    throw new IllegalArgumentException("no shown view has the id or text " + arg);
                }
                view.performLongClick();
                step("held " + describe(view));
                break;
            }
            case "type": {
                int equals = arg.indexOf('=');
                View view = find(arg.substring(0, equals), false);
                TextView field = view == null ? null : field(view);
                if (field == null) {
                    throw new IllegalArgumentException("no field has the id " + arg.substring(0, equals));
                }
                String text = code(arg.substring(equals + 1));
                field.requestFocus();
                field.setText(text);
                step("typed \"" + text + "\" into " + describe(field));
                break;
            }
            case "enter": {
                View view = find(arg, false);
                TextView field = view == null ? null : field(view);
                if (field == null) {
                    throw new IllegalArgumentException("no field has the id " + arg);
                }
                field.requestFocus();
                EditorInfo editor = new EditorInfo();
                InputConnection connection = field.onCreateInputConnection(editor);
                int action = editor.imeOptions & EditorInfo.IME_MASK_ACTION;
                if (action != EditorInfo.IME_ACTION_NONE) { // as InputMethodService.sendDefaultEditorAction
                    connection.performEditorAction(action);
                    step("pressed the keyboard's action " + action + " on " + describe(field));
                } else {
                    connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                    step("pressed the keyboard's enter on " + describe(field));
                }
                break;
            }
            case "back": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                    step("pressed back on a dialog");
                } else {
                    top().onBackPressed();
                    step("pressed back on " + top().getClass().getSimpleName());
                }
                break;
            }
            case "link": {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setPackage(app.getPackageName());
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                if (target == null) {
                    throw new IllegalArgumentException("no screen of the app takes the link " + arg);
                }
                intent.setClassName(app, target.activityInfo.name);
                step("link opens " + target.activityInfo.name);
                launch(intent, null, -1);
                break;
            }
            case "start": {
                int query = arg.indexOf('?');
                Intent intent = new Intent().setClassName(app, query < 0 ? arg : arg.substring(0, query));
                app.getPackageManager().getActivityInfo(intent.getComponent(), 0); // declared, else it throws
                for (String extra : query < 0 ? new String[0] : arg.substring(query + 1).split("&")) {
                    String name = extra.substring(0, extra.indexOf('='));
                    String value = extra.substring(extra.indexOf('=') + 1);
                    if (value.startsWith("int:")) {
                        intent.putExtra(name, Integer.parseInt(value.substring(4)));
                    } else if (value.startsWith("long:")) {
                        intent.putExtra(name, Long.parseLong(value.substring(5)));
                    } else if (value.startsWith("bool:")) {
                        intent.putExtra(name, Boolean.parseBoolean(value.substring(5)));
                    } else if (value.startsWith("json:")) { // json:CLASS:{...}, a parcelable (or serializable) made from its JSON
                        Object bean = fromJson(value);
                        if (bean instanceof android.os.Parcelable) {
                            intent.putExtra(name, (android.os.Parcelable) bean);
                        } else {
                            intent.putExtra(name, (java.io.Serializable) bean);
                        }
                    } else {
                        intent.putExtra(name, code(value));
                    }
                }
                launch(intent, null, -1);
                break;
            }
            case "keep": {
                String key = arg.substring(0, arg.indexOf('='));
                com.lorrenia.quasato.general.recorder.performance.LyricStore.getCache().put(key, fromJson(arg.substring(arg.indexOf('=') + 1)));
                step("kept " + key);
                break;
            }
            case "pick": {
                File file = new File(arg);
                if (!file.isFile()) {
                    throw new IllegalArgumentException("no file " + arg);
                }
                if (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())) {
                    allow(app);
                    follow(1_000);
                }
                if (asked == null) {
                    throw new IllegalArgumentException("the app asks for no picker");
                }
                answer(new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
                step("picked " + file);
                break;
            }
            case "wait": {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(arg)));
                step("waited " + arg + " s");
                break;
            }
            case "allow": {
                if (asked == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())) {
                    throw new IllegalArgumentException("the app asks for no permission");
                }
                allow(app);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        follow(3_000);
        Activity top = top();
        save(top, new File(folder, ++shots + "-" + kind + "-" + top.getClass().getSimpleName() + ".png"));
        step("on top: " + top.getClass().getName());
        return top;
    }

    /** A finger's tap on the view: a touch down then up at its centre; false when the view takes no touch. */
    private static boolean touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean taken = view.dispatchTouchEvent(down);
        down.recycle();
        if (taken) {
            MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0);
            view.dispatchTouchEvent(up);
            up.recycle();
        }
        return taken;
    }

    /** Allows the permission prompt that the app asked for last, as its Allow button does. */
    private static void allow(Application app) {
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app).grantPermissions(names);
        answer(new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length])); // each PERMISSION_GRANTED
        step("allowed " + String.join(", ", names));
    }

    /** Hands the page that the app asked for last (see pick) back to the screen that asked, with RESULT_OK and data. */
    private static void answer(Intent data) {
        Intent page = asked;
        asked = null;
        shadowOf(askedBy).receiveResult(page, Activity.RESULT_OK, data);
    }

    /** The screen on top. */
    public static Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Lets the main looper run, in real time as the app's worker threads and the server answer,
     * for up to millis: each screen that is started is started on top, each that finishes is
     * destroyed; it waits longer while screens start or finish.
     */
    private static void follow(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle(100);
            List<ShadowActivity.IntentForResult> next = new ArrayList<>();
            for (ShadowActivity.IntentForResult one; (one = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                next.add(0, one);
            }
            shadowOf(app).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult one : next) {
                ComponentName component = one.intent.getComponent();
                if (component == null) {
                    step("not started (no screen of the app named): " + one.intent);
                    asked = one.intent;
                    askedBy = top();
                    continue;
                }
                step("started: " + component.getClassName());
                launch(one.intent, stack.isEmpty() ? null : top(), one.requestCode);
                end = Math.max(end, System.currentTimeMillis() + 1_000);
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                runService(service);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(stack.remove(i), i == stack.size());
                    end = Math.max(end, System.currentTimeMillis() + 1_000);
                }
            }
        }
    }

    /**
     * The start of a service of this type that a test's page makes (Robolectric runs none), waited
     * for up to 10 s; the test then runs the service, as the host would.
     */
    public static Intent nextStartedService(Class<? extends Service> type) {
        for (int i = 0; i < 100; i++) {
            settle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * The host's part for a service that the app starts (Robolectric runs none): it is created at its
     * first start and handed each start, as Android does; a service that fails is reported.
     */
    private static void runService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return;
        }
        try {
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                step("service started: " + component.getClassName());
                controller = Robolectric.buildService(type, intent).create();
                takeDownloadMessages(controller.get());
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        } catch (Throwable failed) {
            step("service failed: " + component.getClassName() + ": " + failed);
        }
    }

    /** Starts a screen on top; the one under it is paused first and stopped once the new one is shown. */
    private static void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller;
        if (under != null && !under.get().isFinishing()) {
            under.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // started over another screen, it is not the root of its task
        shadowOf(controller.get()).setIsTaskRoot(under == null);
        stack.add(new Screen(controller, caller, requestCode));
        step(type.getSimpleName() + ": onCreate");
        controller.create();
        step(type.getSimpleName() + ": onStart");
        controller.start().postCreate(null);
        step(type.getSimpleName() + ": onResume");
        controller.resume().visible();
        if (under != null && !under.get().isFinishing()) {
            under.stop();
        }
        settle(1_000);
        Activity activity = controller.get();
        started.add(activity);
        save(activity, new File(folder, ++shots + "-" + activity.getClass().getSimpleName() + ".png"));
    }

    /** Destroys a finished screen; the screen under it, when it was on top, comes back with its result. */
    private static void finish(Screen screen, boolean wasOnTop) {
        Activity activity = screen.controller.get();
        step(activity.getClass().getSimpleName() + ": finished");
        if (wasOnTop) {
            screen.controller.pause();
        }
        if (wasOnTop && !stack.isEmpty()) {
            Screen under = stack.get(stack.size() - 1);
            under.controller.restart();
            if (screen.requestCode >= 0 && screen.caller == under.controller.get()) {
                int code = shadowOf(activity).getResultCode();
                step(under.controller.get().getClass().getSimpleName() + ": result " + code + " for request "
                        + screen.requestCode);
                shadowOf(under.controller.get()).callOnActivityResult(screen.requestCode, code,
                        shadowOf(activity).getResultIntent());
            }
            under.controller.resume();
        }
        if (wasOnTop) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /**
     * The shown view with the id name (for a field, also a platform widget's id), else (when byText) the shown
     * text view showing name.
     */
    private static View find(String name, boolean byText) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0 && !byText) { // a platform widget's own field (a date picker's year, month and day)
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View found = id != 0 ? search(root, id, null) : null;
            if (found == null && byText) {
                found = search(root, 0, name);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View search(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = search(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself when it is an edit field, else the first edit field inside it. */
    private static TextView field(View view) {
        if (view instanceof EditText) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String describe(View view) {
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "no id";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + " (" + name + ")" + text;
    }

    /** The value, or for one written code:ADDRESS the last code that the server sent to ADDRESS (the text or mail that the user reads). */
    private static String code(String value) {
        String code = value.startsWith("code:") ? server.code(value.substring(5)) : value;
        if (code == null) {
            throw new IllegalArgumentException("the server sent no code to " + value.substring(5));
        }
        return code;
    }

    /** The bean that a value written json:CLASS:{...} names. */
    private static Object fromJson(String value) throws ClassNotFoundException {
        String type = value.substring(5, value.indexOf(':', 5));
        return new com.google.gson.Gson().fromJson(value.substring(value.indexOf(':', 5) + 1), Class.forName(type));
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

    /** Runs the main looper until the condition holds (at most 10 s): a test waits for what it asserts, never a fixed time. */
    public static void settleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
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
