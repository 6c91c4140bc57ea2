/*
 * Startup task that hands a batch of background setup to AsyncExecutor and finishes itself on the
 * main thread straight away, so its completion never waits for that work. The worker path, skipped
 * when enabled is false, does several things in order. It schedules two delayed network checks on
 * the main looper, loads share data, and syncs accounts and restores purchases. It then preloads
 * data, refreshes CDN config for logged-in users, registers upload, reward and locker listeners,
 * posts a delayed push flush, and records the app version code.
 */
package com.lorrenia.quasato.common.state;

import android.os.Handler;
import android.os.Looper;

import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.startup.StartupTask;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.ThreadUtils;
import com.lorrenia.framework.utils.executor.AsyncExecutor;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.account.AccountSyncManager;
import com.lorrenia.quasato.general.network.multicdn.CdnSpeedTester;
import com.lorrenia.quasato.general.network.policy.ConnectionPolicyManager;
import com.lorrenia.quasato.locker.helper.LockerHelper;
import com.lorrenia.quasato.publish.notification.UploadNotificationManager;
import com.lorrenia.quasato.publish.upload.AutoUploadManager;
import com.lorrenia.quasato.purchase.pay.googleplay.GooglePayManager;
import com.lorrenia.quasato.push.PushManager2;
import com.lorrenia.quasato.push.PushManager3;
import com.lorrenia.quasato.share.ShareHelper2;
import com.lorrenia.quasato.task.d.EventRewardHelper;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.util.network.NetworkTestHelper;
import com.lorrenia.quasato.vocalinterface.VocalInterface;

import java.util.Observable;

public class DelayedStartupTask extends StartupTask {
    private static final String TAG = DelayedStartupTask.class.getSimpleName();

    @Override
    protected void onExecute() {
        // Both runnables are queued at once; runOnMainThread calls finish() without waiting for
        // runOnWorkerThread, which may still be running afterwards.
        AsyncExecutor.execute(this::runOnWorkerThread);
        ThreadUtils.runOnMainThread(this::runOnMainThread);

    }

    private void runOnMainThread() {
        Logger2.debug(TAG, "executeInMainThread");
        // finish immediately
        finish();
    }

    private void runOnWorkerThread() {
        // Only the worker path checks enabled; when it is false nothing is set up, but the task is
        // still finished by runOnMainThread.
        if (!enabled) {
            return;
        }

        Logger2.debug(TAG, "executeInWorkerThread");
        startConnectionTestTimers();

        ShareHelper2.INSTANCE.loadShareData();

        initPaymentAndAccounts();
        VocalInterface.init();
        QuasaToApplication.getAppComponent().getDataPreloader().preload();
        refreshMultiCdn();
        UploadNotificationManager.INSTANCE.register();
        AutoUploadManager.INSTANCE.scheduleAutoUpload();
        // Pending pushes are flushed on the main handler 5000 ms after this point, not on the
        // worker thread.
        ThreadUtils.getMainHandler().postDelayed(PushManager2.INSTANCE::flushPending, 5000);
        // Every run adds another observer to LockerHelper; each locker state change then asks
        // PushManager2 to flush if the screen is on, ignoring the notification argument.
        LockerHelper.INSTANCE.addObserver((o, arg) -> onLockerStateChanged(o, arg));
        EventRewardHelper.Companion.registerEvents();

        syncNetworkType();
    }

    private static void onLockerStateChanged(Observable o, Object arg) {
        PushManager2.INSTANCE.flushIfScreenOn();
    }

    private void startConnectionTestTimers() {
        Logger.log("start do conn test");
        // A main-looper Handler keeps both delayed timers independent of the worker thread that
        // calls this method.
        Handler handler = new Handler(Looper.getMainLooper());

        // one connection test after two minutes
        handler.postDelayed(() -> runConnectionTest(), 2 * 60 * 1000);
        // policy refresh after a random delay of 3 to 7 whole minutes
        handler.postDelayed(() -> refreshConnectionPolicy(), (long) (3 + Math.random() * 5) * 1000 * 60);
    }

    private static void runConnectionTest() {
        Logger.log("do conn test");
        NetworkTestHelper tester = new NetworkTestHelper();
        tester.runTest();
    }

    private static void refreshConnectionPolicy() {
        ConnectionPolicyManager.INSTANCE.refresh(false);
    }

    private void initPaymentAndAccounts() {
        // The purchase restore is built with the application context, not an activity context.
        new AccountSyncManager().sync(false, true);
        new GooglePayManager(App.INSTANCE.getApplicationContext()).restorePurchases();
    }

    private void refreshMultiCdn() {
        // CDN config is refreshed only for a logged-in user; otherwise this step does nothing.
        if (UserManager.INSTANCE.isLoggedIn()) {
            CdnSpeedTester.INSTANCE.refreshConfig(false);
        }
    }

    private void syncNetworkType() {
        int versionCode = ScreenUtils2.getAppVersionCode();

        // Compares the running build's version code with the stored one and, on a mismatch, stores
        // the new code before notifying PushManager3. For example, stored 41 and running 42 stores
        // 42 and calls onAppVersionChanged; the next launch sees 42 == 42 and skips it.
        if (versionCode != AppPreferences.instance.getAppVersionCode()) {
            AppPreferences.instance.setAppVersionCode(versionCode);
            PushManager3.onAppVersionChanged();
        }
    }

    @Override
    public int getPriority() {
        // MainStartupTask returns 1 here; how the value orders tasks is decided by StartupTask.
        return 2;
    }
}
