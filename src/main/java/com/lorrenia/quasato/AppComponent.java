/*
 * Declares the application-wide object graph: the shared context, event logger, API client,
 * settings, event bus, config and general managers and locker controller, plus member-injection
 * entry points for particular activities, fragments and services. Most dependencies have several
 * default aliases, and every alias simply calls the matching abstract getter, so all names hand
 * back whatever that getter returns. The one default that builds something new is
 * getDataPreloader, which wraps the general and config managers in a fresh DataPreloader on every
 * call.
 */
package com.lorrenia.quasato;

import android.content.Context;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.activity.AboutActivity;
import com.lorrenia.quasato.activity.ClearCacheActivity;
import com.lorrenia.quasato.activity.ClearRecordingCacheActivity;
import com.lorrenia.quasato.activity.SettingsActivity;
import com.lorrenia.quasato.activity.SingSongDetailActivity;
import com.lorrenia.quasato.activity.SplashActivity;
import com.lorrenia.quasato.activity.WebViewActivity;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.discover.DiscoverFragment;
import com.lorrenia.quasato.discover.UserChartActivity;
import com.lorrenia.quasato.general.manager.GeneralManager;
import com.lorrenia.quasato.locker.LockerController;
import com.lorrenia.quasato.playdetail.GiftViewController;
import com.lorrenia.quasato.profile.MeFragment;
import com.lorrenia.quasato.profile.OverviewFragment;
import com.lorrenia.quasato.profile.ProfileActivity;
import com.lorrenia.quasato.publish.draft.MultipartFileUploader;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.quasato.test.TestActivity1;

/**
 * Object graph built once in QuasaToApplication.initComponent and shared through
 * getAppComponent(). It is null in a process that skipped that step.
 */
public interface AppComponent {
    Context getContext();

    //analytics
    EventLogger getEventLogger();

    /**
     * Alias kept so callers using either name reach the same getter.
     */
    default EventLogger eventLogger() {
        return getEventLogger();
    }

    //api
    QuasatoApiClient getApiClient();

    /**
     * This and the next four defaults are aliases; each returns getApiClient() unchanged, so none
     * of them can diverge from it.
     */
    default QuasatoApiClient apiClient() {
        return getApiClient();
    }

    default QuasatoApiClient api() {
        return getApiClient();
    }

    default QuasatoApiClient getApi() {
        return getApiClient();
    }

    default QuasatoApiClient getHttpClient() {
        return getApiClient();
    }

    default QuasatoApiClient httpClient() {
        return getApiClient();
    }
    //app settings
    AppSettings getAppSettings();

    /**
     * First of three aliases for getAppSettings(); changing what that getter returns changes all
     * of them.
     */
    default AppSettings appSettings() {
        return getAppSettings();
    }

    default AppSettings getCommon() {
        return getAppSettings();
    }

    default AppSettings common() {
        return getAppSettings();
    }
    //rxbus
    RxBus getRxBus();
    //config
    ConfigManager2 getConfigManager();

    default ConfigManager2 configManager() {
        return getConfigManager();
    }

    /**
     * Abstract getter that backs generalManager(), general() and the preloader below.
     */
    GeneralManager getGeneralManager();

    default GeneralManager generalManager() {
        return getGeneralManager();
    }

    default GeneralManager general() {
        return getGeneralManager();
    }

    LockerController getLockerController();

    /** Reads the stored lists of the managers above on the calling (worker) thread. */
    default DataPreloader getDataPreloader() {
        // Not cached: each call constructs a new DataPreloader around the current manager
        // instances, so keep the result if it must be reused.
        return new DataPreloader(getGeneralManager(), getConfigManager());
    }

    default LockerController getLocker() {
        return getLockerController();
    }

    /**
     * Each inject method receives an instance the caller already has and fills in its dependencies
     * from this graph; it must run before the target uses those fields.
     */
    void injectAboutActivity(AboutActivity target);

    void injectClearCacheActivity(ClearCacheActivity target);

    void injectClearRecordingCacheActivity(ClearRecordingCacheActivity target);

    void injectSettingsActivity(SettingsActivity target);

    void injectSingSongDetailActivity(SingSongDetailActivity target);

    void injectSplashActivity(SplashActivity target);

    void injectWebViewActivity(WebViewActivity target);

    void injectDiscoverFragment(DiscoverFragment target);

    void injectUserChartActivity(UserChartActivity target);

    void injectGiftViewController(GiftViewController target);

    void injectOverviewFragment(OverviewFragment target);

    void injectProfileActivity(ProfileActivity target);

    void injectMeFragment(MeFragment target);

    void injectMultipartFileUploader(MultipartFileUploader target);

    void injectBackgroundService(BackgroundService target);

    void injectTestActivity1(TestActivity1 target);
}
