/*
 * Startup task that, when enabled, runs launch-time SDK and config setup in sequence on the
 * calling thread and then finishes. It reports an app launch to AppsFlyer with the developer key
 * from string resources, registers the Lego factory, loads A/B tests and fetches remote config. It
 * then applies the dynamic-link and performance-collection flags read from that config and
 * initialises the ad provider. When disabled it finishes at once with no setup.
 */
package com.lorrenia.quasato.common.state;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.perf.FirebasePerformance;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.framework.startup.StartupTask;
import com.lorrenia.quasato.AdProviderHelper;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.abtest.ABTestManager;

import io.reactivex.disposables.Disposable;

public class MainStartupTask extends StartupTask {
    private Disposable disposable;

    @Override
    protected void onExecute() {
        if (!enabled) {
            finish();
            return;
        }

        AppsFlyerLib.getInstance().trackAppLaunch(getContext(), getContext().getString(R.string.appsflyer_dev_key));

        com.quavarex.lego.LegoRegistry.register(com.quavarex.lego.factory.LegoFactory.class);
        ABTestManager.INSTANCE.loadAndSync();

        RemoteConfigManager.INSTANCE.fetchConfig();

        initDynamicLinks();
        AdProviderHelper.INSTANCE.init(getContext());
        finish();
    }


    /**
     * Sets Firebase performance collection to the opposite of the remote flag perf_disable: true
     * turns collection off, false turns it on. Nothing changes if getInstance returns null.
     */
    private void initPerformanceMonitoring() {
        if (FirebasePerformance.getInstance() != null) {
            if (RemoteConfigManager.INSTANCE.getConfig().getBoolean("perf_disable")) {
                FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
            } else {
                FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
            }
        }
    }

    /**
     * An exception while reading dynamic_link_enabled is swallowed and leaves the stored
     * preference unchanged; performance monitoring is still configured afterwards because that
     * call sits outside the try.
     */
    private void initDynamicLinks() {
        try {
            AppPreferences.instance.setEnableFirebaseDynamicLink(RemoteConfigManager.INSTANCE.getConfig().getBoolean("dynamic_link_enabled"));
        } catch (Exception e) {
            // ignore
        }
        initPerformanceMonitoring();
    }

    @Override
    protected void finish() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.finish();
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
