/*
 * Prepares global process state in a fixed order: attachBaseContext publishes App.INSTANCE and
 * installs MultiDex, then onCreate configures AppConfig, builds the shared AppComponent and hands
 * the startup loaders to StateManager. The same object observes every activity's lifecycle,
 * keeping static counters for isInForeground and a live count that drives the exit state change.
 * When activities are destroyed it scans StateManager's tracked activities and pauses or stops the
 * shared player if no playback-related screen is still alive. Launches through the application
 * context are announced on RxBus, and low-memory callbacks empty several caches.
 */
package com.lorrenia.quasato;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.quavarex.anonymousproxy.AnonymousProxy;
import com.quasato.lorrenia.capturelib.capture.ui.CaptureActivity;
import com.quasato.lorrenia.capturelib.pickbgm.PickBgmActivity;
import com.quasato.lorrenia.capturelib.pickbgm.ui.BgmSearchActivity;
import com.quasato.lorrenia.capturelib.recordingtrimmer.TrimmerRecordingActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.common.event.PlayerEvent;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.state.AppLaunchCallback;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.executor.AsyncExecutor;
import com.lorrenia.quasato.bean.StartActByAppContextEvent;
import com.lorrenia.quasato.common.state.ApplicationLoader;
import com.lorrenia.quasato.common.state.DelayedStartupTask;
import com.lorrenia.quasato.common.state.MainStartupTask;
import com.lorrenia.quasato.common.state.SubProcessApplicationLoader;
import com.lorrenia.quasato.detail.ContentActivity;
import com.lorrenia.quasato.detail.ExhibitActivity;
import com.lorrenia.quasato.detail.StandVideoActivity;
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity;
import com.lorrenia.quasato.playdetail.CollabListActivity;
import com.lorrenia.quasato.playdetail.PlayDetailActivity;
import com.lorrenia.quasato.player.PlayerHolderKt;
import com.lorrenia.quasato.profile.ProfileActivity;
import com.lorrenia.quasato.publish.SaveLocalPostActivity;
import com.lorrenia.quasato.util.AudioUtils;
import com.lorrenia.quasato.vocalinterface.VocalInterface;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class QuasaToApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Written once by initComponent and read through the static getters; it stays null before
     * onCreate and in the :loaddex process that returns early.
     */
    private static AppComponent appComponent;
    /**
     * A live instance of any class here keeps playback from being paused or stopped in
     * updateBackgroundState.
     */
    private static List<Class<? extends Activity>> persistentActivities = new ArrayList<>();
    /**
     * Plays the same role as the list above; getMainActivities returns this very list, so changes
     * made by callers affect that check.
     */
    private static List<Class<? extends Activity>> mainActivities;

    /**
     * Activities created minus activities destroyed, used to detect that the last one is gone.
     */
    private int activityCount = 0;

    static {
        persistentActivities.add(PlayDetailActivity.class);
        persistentActivities.add(CollabListActivity.class);
        persistentActivities.add(ExhibitActivity.class);
        persistentActivities.add(SaveLocalPostActivity.class);

        mainActivities = new ArrayList<>();
        mainActivities.add(ContentActivity.class);
        mainActivities.add(StandVideoActivity.class);
        mainActivities.add(ProfileActivity.class);
        mainActivities.add(PickBgmActivity.class);
        mainActivities.add(CaptureActivity.class);
        mainActivities.add(TrimmerRecordingActivity.class);
        mainActivities.add(BgmSearchActivity.class);
        mainActivities.add(com.lorrenia.quasato.detail.ContentActivity.class);
        mainActivities.add(MixRecordActivity.class);
    }

    public QuasaToApplication() {
    }

    private void checkBackground() {
        updateBackgroundState(false);
    }

    public static List<Class<? extends Activity>> getMainActivities() {
        return mainActivities;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // onCreate reads AppPreferences, which needs App.INSTANCE, before StateManager.init runs
        App.INSTANCE = this;
        // On older platforms, classes outside the primary dex only become loadable once this
        // returns.
        MultiDex.install(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The context exists only once the component is built; a configuration change arriving
        // earlier skips the device update but still reaches PlayerEvent.
        if (getAppContext() != null) {
            DeviceUtils.updateConfiguration(getAppContext());
        }
        PlayerEvent.INSTANCE.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT < 21) {
            // the ":loaddex" process skips the normal initialization
            if (isLoadDexProcess(this)) {
                return;
            }
        }
        AppConfig.INSTANCE.configure("product", false, "1.2.0", AppPreferences.INSTANCE.isTestEnv());
        // Built before any loader is added, so the component already exists when StateManager
        // starts receiving loaders.
        initComponent();

        // StateManager is initialized with this Application before the four loaders are added in
        // the order listed.
        StateManager.getInstance().init(this);
        StateManager.getInstance().addLoader(new ApplicationLoader());
        StateManager.getInstance().addLoader(new SubProcessApplicationLoader());
        StateManager.getInstance().addLoader(new MainStartupTask());
        StateManager.getInstance().addLoader(new DelayedStartupTask());
        // Callback registered under key 0: success is ignored, while failures are logged and, when
        // a Throwable is present, reported to Bugly as a caught exception.
        StateManager.getInstance().addStateCallback(0, new AppLaunchCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.error("ApplicationLoader Error", e);
                if (e != null) {
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }

    private void initComponent() {
        long s1 = System.currentTimeMillis();
        appComponent = AppComponentImpl.builder()
                .appModule(new AppModule(getApplicationContext()))
                .build();
        registerActivityLifecycleCallbacks(QuasaToApplication.this);

        long s2 = System.currentTimeMillis();
        Logger2.debug("java_bing", "application onCreate cost time:" + (s2 - s1));
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static AppComponent getApplicationComponent() {
        return appComponent;
    }

    /**
     * Returns null until initComponent has run, so callers must handle that case.
     */
    public static Context getAppContext() {
        if (appComponent != null) {
            return appComponent.getContext();
        } else {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;

    }

    /**
     * Static counters that only grow; isInForeground compares the resumed and paused totals.
     */
    private static int resumedCount, pausedCount;
    private static int startedCount, stoppedCount;

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * True while resumes outnumber pauses, e.g. 5 resumes and 4 pauses means one activity is
     * resumed; equal totals mean none is.
     */
    public static boolean isInForeground() {
        return resumedCount > pausedCount;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroy caused by a configuration change, such as rotation, does not count as exit
        // even when the count reaches zero, because the activity is recreated.
        activityCount--;
        if (activityCount <= 0 && !activity.isChangingConfigurations()) {
            Logger2.info("Appliction exit");
            StateManager.getInstance().changeState(3);
        }

        // Immediate check with true, so at this point the player is only paused, and only if no
        // listed activity survives.
        updateBackgroundState(true);

        // Re-runs the check with false on the next main-thread pass and again after 4000 ms,
        // stopping the player if still no listed activity is alive; the same Runnable object is
        // posted both times.
        AsyncExecutor.postMain(backgroundChecker);
        AsyncExecutor.postDelayed(backgroundChecker, 4000L);
    }

    // checks the playback state again once the destroyed activities are gone
    private Runnable backgroundChecker = this::checkBackground;

    @Override
    public void onLowMemory() {
        // Empties the in-memory cache store, RxBus sticky events, the audio cache and the proxy's
        // memory.
        super.onLowMemory();
        CacheStore.getInstance().clear();
        RxBus.getInstance().clearStickyEvents();
        AudioUtils.clearCache();
        AnonymousProxy.trimMemory();
    }

    /**
     * False when the process name cannot be determined, so a failed lookup takes the normal
     * startup path.
     */
    private boolean isLoadDexProcess(Context context) {
        String processlName = getProcessName(context);
        if (processlName != null && processlName.contains(":loaddex")) {
            return true;
        }
        return false;
    }

    /**
     * Matches this process's pid against the running-process list; returns null when the list is
     * null, no entry matches, or any exception is thrown.
     */
    public static String getProcessName(Context context) {
        try {
            // 获取当前进程id
            int id = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            // 获取运行的进程列表
            List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
            if (runningApps == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                // 根据进程的信息获取当前进程的id
                if (proInfo.pid == id) {
                    // 返回进程名
                    return proInfo.processName;
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Stores the digest in a preferences file named after the version code; if package lookup
     * failed, the empty PackageInfo gives versionCode 0, so the file is named "0". commit() writes
     * synchronously on the calling thread.
     */
    public void saveDexSha1(Context context) {
        int version = getPackageInfo(context).versionCode;
        context.getSharedPreferences(String.valueOf(version), Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("dex2-SHA1-Digest", readDexSha1(context))
                .commit();
    }

    /**
     * Reads the SHA1-Digest attribute recorded for classes2.dex in the APK manifest; any failure,
     * including a missing manifest or entry, is caught and yields null, and the JarFile is closed
     * in every case.
     */
    private String readDexSha1(Context context) {
        String sourcePath = context.getApplicationInfo().sourceDir;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(sourcePath);
            Manifest manifest = jarFile.getManifest();
            Map<String, Attributes> jarMap = manifest.getEntries();
            return jarMap.get("classes2.dex").getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        // Starts from an empty PackageInfo so a failed lookup returns one with default fields
        // instead of null.
        PackageInfo pi = new PackageInfo();
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("", e);
        }
        return pi;
    }



    @Override
    public void startActivity(Intent intent) {
        // This overload posts the event after starting the activity; the other three post it
        // before.
        super.startActivity(intent);
        RxBus.getInstance().post(new StartActByAppContextEvent());
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        RxBus.getInstance().post(new StartActByAppContextEvent());
        super.startActivity(intent, options);
    }

    @Override
    public void startActivities(Intent[] intents) {
        RxBus.getInstance().post(new StartActByAppContextEvent());
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        RxBus.getInstance().post(new StartActByAppContextEvent());
        super.startActivities(intents, options);
    }

    /**
     * Walks StateManager's weakly held activities from the last entry back, skipping cleared,
     * finishing and destroyed ones, and stops at the first that is in either list or that
     * VocalInterface reports as a vocal activity.
     */
    private void updateBackgroundState(boolean isDestoryed) {
        List<WeakReference<Activity>> activities = StateManager.getInstance().getActivities();
        boolean hasActivity = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (persistentActivities.contains(activity.getClass()) || mainActivities.contains(activity.getClass())) {
                    hasActivity = true;
                    break;
                } else hasActivity = VocalInterface.isVocalActivity(activity.getClass());
                if (hasActivity) {
                    break;
                }
            }

        }
        // With no qualifying activity, destroy-time calls pause the player and all other calls
        // stop it.
        if (!hasActivity) {
            if (isDestoryed) {
                PlayerHolderKt.getPlayerInstance().pause();
            } else {
                PlayerHolderKt.getPlayerInstance().stop();
            }
        }
    }
}
