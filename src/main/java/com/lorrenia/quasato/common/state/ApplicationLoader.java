/*
 * Runs the app's startup work inside each process and tracks when the app moves between foreground
 * and background. onLoad first sets up crash reporting, app config and the WebView data directory
 * in every process. It then runs Firebase, crash cleanup and the file downloader in the main
 * process, and the DBFlow databases in the main process or any process whose name contains
 * "uploader". Other processes call notifyLoaded and stop there. The main process goes on to
 * logging, caches, Glide, AppsFlyer, receivers, routers, services and plugins, then hands push,
 * login and guide setup to runDeferredInit on an RxJava io thread, which calls notifyLoaded last.
 * Most steps sit in their own try/catch, so a failure is posted through reportInitError and the
 * next step still runs.
 */
package com.lorrenia.quasato.common.state;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nicaiya.stethohelper.StethoHelper;
import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.quavarex.aopmagic.AopMagic;
import com.quavarex.swipeback.SwipeBackManager;
import com.quasato.app.AppInitializer;
import com.quasato.lorrenia.capturefacade.ICaptureService;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.common.event.AppStateEvent;
import com.lorrenia.common.guide.GuideManager;
import com.lorrenia.common.view.avatar.render.AvatarRegistry;
import com.lorrenia.common.view.avatar.render.AvatarRenderer;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.cache.DiskCacheManager;
import com.lorrenia.framework.download.FileDownloadSetup;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.loader.BaseApplicationLoader;
import com.lorrenia.framework.loader.router.RouterManager;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogConfigurator;
import com.lorrenia.framework.network.interceptor.CdnSwitchInterceptor;
import com.lorrenia.framework.network.kit.DebugNetworkConfigurer;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.utils.DeviceInfo;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ProcessUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.performance.PerformanceMonitor;
import com.lorrenia.framework.utils.performance.PerformanceTimer;
import com.lorrenia.glidesdk.ImageLoader2;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.lorrenia.log.AppLogger;
import com.lorrenia.recorderinterfacelib.IRecorderService;
import com.lorrenia.recorderinterfacelib.RecorderFacade;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.activity.RouteJumpActivity;
import com.lorrenia.quasato.activity.SettingsActivity;
import com.lorrenia.quasato.activity.childrenprotect.CheckAgeActivity;
import com.lorrenia.quasato.activity.childrenprotect.ParentalConsentActivity;
import com.lorrenia.quasato.activity.childrenprotect.ParentalPurchaseActivity;
import com.lorrenia.quasato.ashes.AshesService;
import com.lorrenia.quasato.bean.ContentConfigBean;
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade;
import com.lorrenia.quasato.chatinterfacelib.IChatService;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.crashreport.CrashReporter;
import com.lorrenia.quasato.common.db.AppDatabase;
import com.lorrenia.quasato.config.ConfigManager;
import com.lorrenia.quasato.config.LoadConfigReason;
import com.lorrenia.quasato.config.MigrationRunner;
import com.lorrenia.quasato.config.NotificationChannels;
import com.lorrenia.quasato.familyinterface.IFamilyService;
import com.lorrenia.quasato.general.db.GeneralDbInitializer;
import com.lorrenia.quasato.growth.ContentOneLinkHandler;
import com.lorrenia.quasato.growth.purse.RewardTaskManager;
import com.lorrenia.quasato.hashtag.AtUserCache;
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider;
import com.lorrenia.quasato.liveinterfacelib.LiveInterface;
import com.lorrenia.quasato.detail.ContentActivity;
import com.lorrenia.quasato.playdetail.PlayDetailActivity;
import com.lorrenia.quasato.player.notification.PlayerReceiver;
import com.lorrenia.quasato.push.PushInitializer;
import com.lorrenia.quasato.push.PushManager3;
import com.lorrenia.quasato.push.ShowTimesManager;
import com.lorrenia.quasato.push.db.NotificationDatabase;
import com.lorrenia.quasato.push.positionmanage.PositionManager;
import com.lorrenia.quasato.uploader.UploadManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.common.AppSessionHelperKt;
import com.lorrenia.quasato.user.UserRouter;
import com.lorrenia.quasato.user.guide.NuxGuideContactsActivity;
import com.lorrenia.quasato.user.guide.NuxGuideFriendsActivity;
import com.lorrenia.quasato.user.guide.NuxLanguageActivity;
import com.lorrenia.quasato.user.login.LoginPageActivity;
import com.lorrenia.quasato.user.model.LoginEvent;
import com.lorrenia.quasato.util.CrashCleaner;
import com.lorrenia.quasato.util.DeviceStatusReporter;
import com.lorrenia.quasato.util.PageTracker;
import com.lorrenia.quasato.util.RxErrorHandler;
import com.lorrenia.quasato.util.StartupHelper;
import com.lorrenia.quasato.vocalinterface.IVocalService;
import com.lorrenia.voicex.activity.MainTabActivity;
import com.lorrenia.voicex.activity.VoiceXSplashActivity;
import com.lorrenia.zeldaplugin.provider.PluginManager;
import com.lorrenia.zeldaplugin.provider.Service2;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;

/**
 * Registered with PageTracker during onLoad, so onForeground and onBackground receive the session
 * timestamps used for the session events.
 */
public class ApplicationLoader extends BaseApplicationLoader implements PageTracker.Listener {

    @Override
    protected void onLoad() throws Throwable {
        // Runs before the isMainProcess checks, so crash reporting and AppInitializer are set up
        // in every process, ahead of any step that may fail.
        this.initAppConfig();

        // Called early in every process. From Android P on, WebView.setDataDirectorySuffix must be
        // called before the process first uses a WebView.
        configWebView();
        if (isMainProcess) {
            try {
                initFirebase();
            } catch (Throwable e) {
                reportInitError("firebase init", e);
            }
        }
        if (isMainProcess) {
            try {
                new CrashCleaner().start(ScreenUtils2.getCacheDir());
            } catch (Throwable e) {
                reportInitError("auto clean crash init", e);
            }
        }
        try {
            // 只在主进程和uploader进程进行初始化。
            if (isMainProcess || ProcessUtils.isCurrentProcessNameContains("uploader")) {
                PerformanceTimer.INSTANCE.start("dbflow");
                // Two DBFlow databases are registered: AppDatabase under the name "app" and
                // NotificationDatabase under "notification". GeneralDbInitializer and
                // UploadManager come after FlowManager.init and share its try block, so a failure
                // in init skips both.
                FlowManager.init(FlowConfig.builder(getContext()).addDatabaseConfig
                                (DatabaseConfig.builder(AppDatabase.class).databaseName("app").build())
                                .addDatabaseConfig(DatabaseConfig.builder(NotificationDatabase.class).databaseName("notification").build())
                                .build()
                );
                GeneralDbInitializer.initDatabase();
                UploadManager.INSTANCE.init(getContext());
                PerformanceTimer.INSTANCE.stop();
            }
        } catch (Throwable e) {
            reportInitError("uploader init", e);
        }
        if (isMainProcess) {
            try {
                PerformanceTimer.INSTANCE.start("filedownloader");
                FileDownloadSetup.init((Application) getContext());
                PerformanceTimer.INSTANCE.stop();
            } catch (Throwable e) {
                reportInitError("file downloader setup", e);
            }
        }
        // Non-main processes report loaded here, after only the WebView, config and (for uploader
        // processes) database steps.
        if (!isMainProcess) {
            this.notifyLoaded();
            return;
        }
        // These two calls have no try/catch, so a throw here leaves onLoad, which is declared to
        // throw Throwable.
        this.initGlide();
        StethoHelper.init(getContext());
        try {
            this.initLog();
        } catch (Throwable e) {
            reportInitError("init log", e);
        }
        try {
            this.initCache();
        } catch (Throwable e) {
            reportInitError("init cache", e);
        }
        try {
            // These five steps share one try block. For example, a throw in initLocale skips
            // initPerformance and initAppsFlyer.
            this.initRxJavaPlugins();
            this.initReserved();
            this.initLocale();
            this.initPerformance();
            this.initAppsFlyer();
        } catch (Throwable e) {
            reportInitError("init a lot 1", e);
        }
        // Gives Glide a resource id to use when storing its request on a View's tag, leaving the
        // View's plain tag free for the app. It has to be set before Glide first loads into a
        // View.
        ViewTarget.setTagId(R.string.app_name);
        // create notification channel
        try {
            NotificationChannels.INSTANCE.createChannels(getContext());
        } catch (Throwable e) {
            reportInitError("init notification channel", e);
        }

        // One try block again. A throw from, say, initStartupTasks skips SwipeBackManager,
        // AshesService, the launch counter, GatewayManager, the avatar registration and the
        // task-root guard.
        try {
            StartupHelper.init(getContext());
            PageTracker.init((Application) getContext()).addListener(this);
            this.registerPlaybackReceiver();
            this.initStartupTasks();
            SwipeBackManager.getInstance().init((Application) getContext());
            AshesService.start();
            this.incrementLaunchCount();
            GatewayManager.initialize();
            // Register avatar renderer
            AvatarRegistry.INSTANCE.register(1, new AvatarRenderer());
            AopMagic.setDebug(false);
            this.registerTaskRootGuard();
        } catch (Throwable e) {
            reportInitError("init a lot 2", e);
        }
        try {
            this.initModules();
        } catch (Throwable e) {
            reportInitError("init module", e);
        }
        try {
            PositionManager.INSTANCE.startLockScreenReceiver();
        } catch (Throwable e) {
            reportInitError("init lock screen receiver", e);
        }
        try {
            PerformanceTimer.INSTANCE.start("zegosdk");
            LiveInterface.setZegoContext();
            PerformanceTimer.INSTANCE.stop();
        } catch (Throwable e) {
            reportInitError("init zego SDK Context", e);
        }
        // onLoad returns before this work finishes. For the main process, notifyLoaded is called
        // from runDeferredInit, not from here.
        Schedulers.io().scheduleDirect(() -> ApplicationLoader.this.runDeferredInit());
    }

    /**
     * All four steps share one try block, but notifyLoaded runs afterwards either way, so loading
     * is reported complete even if deferred setup failed.
     */
    private void runDeferredInit() {
        try {
            AppSettings.init();
            this.initPush();
            this.observeLoginEvents();
            GuideManager.getInstance().init(getContext());
        } catch (Throwable e) {
            CrashReport.postCatchedException(new ApplicationInitException("init a lot 3", e));
        }
        notifyLoaded();
    }

    /**
     * Paired with onBackground. AppStateEvent(true) goes to RxBus subscribers, and
     * DeviceStatusReporter is started here and stopped there. Chat is initialised again on each
     * foreground.
     */
    @Override
    public void onForeground(long now) {
        Logger2.info("statistic", "became foreground");
        ChatServiceFacade.initChat(getContext());
        this.logSessionStart(now);
        EventLogger.getInstance().flush();
        RxBus.getInstance().post(new AppStateEvent(true));
        DeviceStatusReporter.INSTANCE.start();
    }

    @Override
    public void onBackground(long started, long now) {
        // Time in foreground is now - started. For example, started 1000 and now 61000 logs 60000,
        // in whatever unit PageTracker passes.
        Logger2.info("statistic", "become background " + (now - started));
        logSessionEnd(started, now);
        EventLogger.getInstance().flush();
        RxBus.getInstance().post(new AppStateEvent(false));
        DeviceStatusReporter.INSTANCE.stop();
    }

    private void initAppConfig() {
        CrashReporter.INSTANCE.init();
        AppInitializer.init(getContext(), initCallback);
    }

    /**
     * Anonymous Callback with an empty body, so every callback method keeps the behaviour Callback
     * already defines.
     */
    private AppInitializer.Callback initCallback = new AppInitializer.Callback() {
    };

    private void initFirebase() {
        PerformanceTimer.INSTANCE.start("initFireBase");
        // Calling getInstance is enough to create the analytics instance. The returned object is
        // not kept.
        FirebaseAnalytics.getInstance(getContext());
        PerformanceTimer.INSTANCE.stop();
    }

    private void initLocale() {
        // Records the system default locale as it stands at startup.
        AppSettings.getInstance().setLocale(Locale.getDefault());
        DeviceUtils.init(getContext());
    }

    private void initLog() {
        PerformanceTimer.INSTANCE.start("initLog");
        LogConfigurator.configure(getContext()).apply();
        EventLogger.getInstance().init();
        EventLogger.getInstance().flush();
        AppLogger.init(getContext());
        // Debug logging is turned on when any one of three holds: the config debug mode, the
        // developer setting in preferences, or the remote flag "enable_xlog".
        if (AppConfig.INSTANCE.isDebugMode()
                || AppPreferences.INSTANCE.getDevelopmentEnable()
                || RemoteConfigManager.INSTANCE.getFlag("enable_xlog")) {
            AppLogger.setDebugEnabled(true);
            AppLogger.setTag("ktv");
        }
        PerformanceTimer.INSTANCE.stop();
    }

    private void initGlide() {
        PerformanceTimer.INSTANCE.start("initGlide");
        // The OkHttp client Glide will use, with a CDN-switching interceptor and a 20-second limit
        // on connect, write and read.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new CdnSwitchInterceptor())
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS);
        if (ScreenUtils2.isDebugBuild()) {
            DebugNetworkConfigurer.configure(builder);
        }
        OkHttpClient client = builder.build();
        // Replaces Glide's GlideUrl-to-InputStream loader, so Glide's network image loads go
        // through the client built above.
        ImageLoader2.get(App.INSTANCE).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        PerformanceTimer.INSTANCE.stop();
    }

    private void initAppsFlyer() {
        PerformanceTimer.INSTANCE.start("initAppsFlyer");
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().init(ResourceUtils.getString(R.string.appsflyer_dev_key),
                new AppsFlyerConversionListener() {

                    @Override
                    public void onConversionDataSuccess(Map<String, Object> map) {
                        Logger2.info("AfConversion", "onConversionDataSuccess: " + map);

                        try {
                            boolean newInstall = false;
                            boolean organic = false;
                            String deferredLink = null;
                            for (String attrName : map.keySet()) {
                                Log.v("DeferLink", "attribute: " + attrName + " = " + map.get(attrName));
                                if ("is_first_launch".equalsIgnoreCase(attrName)) {
                                    // Boolean.parseBoolean is true only for the text "true" in any
                                    // case. A null value becomes "null" and so gives false.
                                    newInstall = Boolean.parseBoolean(String.valueOf(map.get(attrName)));
                                } else if ("af_dp".equalsIgnoreCase(attrName)) {
                                    // A key present with a null value gives the text "null" here,
                                    // not a Java null.
                                    deferredLink = String.valueOf(map.get(attrName));
                                } else if ("af_status".equalsIgnoreCase(attrName)
                                        || "media_source".equalsIgnoreCase(attrName)
                                        || "campaign".equalsIgnoreCase(attrName)) {
                                    organic = true;
                                }
                            }
                            if (newInstall && organic) {
                                EventLogger.getInstance().logAttribution(map);
                            }
                            // The deferred link is logged and handled only on a first launch. On
                            // later launches with the same data, it is ignored.
                            if (newInstall && deferredLink != null) {
                                EventLogger.getInstance().logDeepLinkEvent("appsflyer", deferredLink, false);
                                ContentOneLinkHandler.handleContentOneLink(deferredLink);
                            }

                        } catch (Exception e) {
                            // Any exception while reading the map is printed and swallowed, so the
                            // callback always returns normally.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        Logger2.error("AfConversion", "error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {
                        Logger2.info("AfConversion", "onAppOpenAttribution map: " + map);
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Logger2.error("AfConversion", "onAttributionFailure map: " + errorMessage);
                    }
                }, getContext());
        // The AppsFlyer customer user id is set to the device id after init and before tracking
        // starts.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getDeviceId());
        AppsFlyerLib.getInstance().startTracking((Application) getContext());
        PerformanceTimer.INSTANCE.stop();
    }

    private void initCache() {
        PerformanceTimer.INSTANCE.start("initCache");
        // The disk cache is keyed by user. With no user id (null or empty), every signed-out
        // session shares the key "anonymousId".
        String userId = UserManager.INSTANCE.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = "anonymousId";
        }
        DiskCacheManager.getInstance().init(getContext(), userId);
        CacheStore.getInstance().init(getContext());
        PerformanceTimer.INSTANCE.stop();
    }


    @Override
    public int getLoaderType() {
        // This loader reports type 0. SubProcessApplicationLoader reports 3.
        return 0;
    }

    private void initRxJavaPlugins() {
        try {
            // RxJava sends errors it cannot deliver to any subscriber to this handler. Without
            // one, RxJava prints them and passes them to the thread's uncaught-exception handler.
            RxJavaPlugins.setErrorHandler(new RxErrorHandler()); // set error handler
        } catch (Throwable t) {
            Logger.error("initRxJavaPlugins()", t);
        }
    }

    private void initPush() {
        new PushInitializer(QuasaToApplication.getAppContext()).start();
    }

    private void observeLoginEvents() {
        // Each login event runs handleLogin. The Disposable is not kept, so the subscription lasts
        // as long as the process.
        UserManager.INSTANCE.getLoginEvents()
                .subscribe(e -> ApplicationLoader.this.handleLogin(e));
    }

    private void handleLogin(LoginEvent e) throws Exception {
        // On every login event, push is reset first and then started again, in that order.
        PushManager3.reset();
        PushManager3.start();
        // Chat is initialised whether the content-config fetch succeeds or fails. Both handlers
        // ignore their argument.
        ConfigManager.INSTANCE.fetchContentConfig(LoadConfigReason.LOGIN_IN)
                .subscribe(config -> ApplicationLoader.this.handleContentConfig(config),
                        th -> ApplicationLoader.this.handleLoginError(th));
        // The login event alone is not taken as a signed-in state. isLoggedIn is checked again
        // before the show-times cache is loaded.
        if (UserManager.INSTANCE.isLoggedIn()) {
            ShowTimesManager.INSTANCE.loadShowTimesCache();
        }
        AtUserCache.INSTANCE.initDataAsync();
        // Push registration and upload run only when a push token is already stored in
        // preferences.
        if (!TextUtils.isEmpty(AppPreferences.INSTANCE.getMiPushToken())) {
            PushManager3.register();
            PushManager3.upload();
        }

        // Runs on every login event, after the push and cache steps.
        RewardTaskManager.INSTANCE.checkRegisterSelfReward();
    }

    private void handleContentConfig(ContentConfigBean config) throws Exception {
        ChatServiceFacade.initChat(getContext());
    }

    private void handleLoginError(Throwable error) throws Exception {
        ChatServiceFacade.initChat(getContext());
    }

    private void initPerformance() {
        PerformanceTimer.INSTANCE.start("initPerformance");
        // init is called before start on the same monitor instance.
        PerformanceMonitor.getInstance().init(getContext());
        PerformanceMonitor.getInstance().start();
        PerformanceTimer.INSTANCE.stop();
    }

    private void registerPlaybackReceiver() {
        // One receiver instance is registered once for each of six actions. Because it is
        // registered on the loader's context, it stays registered for the life of the process.
        PlayerReceiver audio = new PlayerReceiver();
        getContext().registerReceiver(audio, new IntentFilter("com.waterforce.android.imissyo.action.play"));
        getContext().registerReceiver(audio, new IntentFilter("com.waterforce.android.imissyo.action.pause"));
        getContext().registerReceiver(audio, new IntentFilter("com.waterforce.android.imissyo.action.close"));
        getContext().registerReceiver(audio, new IntentFilter("com.waterforce.android.imissyo.action.next"));
        getContext().registerReceiver(audio, new IntentFilter("com.waterforce.android.imissyo.action.prev"));
        getContext().registerReceiver(audio, new IntentFilter("com.waterforce.android.imissyo.action.activity"));
    }

    private void initStartupTasks() {
        // Runs synchronously inside onLoad's second try block, so a throw from a migration skips
        // the steps that follow it in that block.
        MigrationRunner runner = new MigrationRunner();
        runner.runMigrations();
    }

    private void incrementLaunchCount() {
        // Read-modify-write of the counter. For example, a stored 4 becomes 5, once per
        // main-process onLoad.
        long launches = AppPreferences.INSTANCE.getStartAppCount();
        AppPreferences.INSTANCE.setStartAppCount(launches + 1);
    }

    private void configWebView() {
        // Only needed from API 28, where each process that uses WebView must have its own data
        // directory suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PerformanceTimer.INSTANCE.start("configWebView");
            String processName = null;
            if (isMainProcess) {
                // The main process always uses the fixed suffix "main".
                processName = "main";
            } else {
                String tempProcessName = Application.getProcessName();
                if (!TextUtils.isEmpty(tempProcessName)) {
                    if (tempProcessName.contains(":")) {
                        try {
                            // The part after the first colon becomes the suffix. For example,
                            // "pkg:uploader" gives "uploader". For "pkg:", split drops the empty
                            // trailing part, so [1] throws, the error is logged, and processName
                            // stays null.
                            processName = tempProcessName.split(":")[1];
                        } catch (Exception e) {
                            Logger.error("split processName error", e);
                        }
                    } else {
                        // A process name with no colon is used whole as the suffix.
                        processName = tempProcessName;
                    }
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                    Logger.error("setDataDirectorySuffix error", e);
                    CrashReport.postCatchedException(e);
                }
            } else {
                // With no suffix, WebView is left unconfigured here and the case is only reported.
                CrashReport.postCatchedException(new IllegalStateException("suffix is null"));
            }
            PerformanceTimer.INSTANCE.stop();
        }
    }

    /**
     * The session_start payload carries the start time plus memory, core count and CPU frequency
     * taken at that moment.
     */
    public void logSessionStart(long now) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("start_timestamp", now);
        payload.put("mem", ScreenUtils2.getMemoryInfo());
        payload.put("cores", ScreenUtils2.getCoreCount());
        payload.put("tfreq", ScreenUtils2.getCpuFrequency());
        EventLogger.getInstance().logEvent(null, "session_start", null, null, payload);
    }

    public void logSessionEnd(long started, long now) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("start_timestamp", started);
        payload.put("end_timestamp", now);
        // Duration is end minus start. For example, 5000 and 8000 give 3000.
        payload.put("duration", now - started);
        EventLogger.getInstance().logEvent(null, "session_end", null, null, payload);
    }

    /**
     * Whenever a BaseActivity is created or resumed as the root of its task and is not on the
     * exempt list, the app's entry screen is started on top of it. That screen is the splash
     * activity when signed out and MainTabActivity when signed in.
     */
    private void registerTaskRootGuard() {
        BaseActivity.addListener(new BaseActivity.ActivityListener() {
            @Override
            public void onActivityCreated(BaseActivity activity) {
                // Exempt activity class names for creation. Two entries come at run time from
                // RecorderFacade and KtvFragmentProvider.
                String[] ignoreUniqueList = {MainActivity.class.getName(),
                        MainTabActivity.class.getName(),
                        NuxGuideContactsActivity.class.getName(),
                        NuxGuideFriendsActivity.class.getName(),
                        LoginPageActivity.class.getName(),
                        RecorderFacade.getRecordActivityClass(),
                        KtvFragmentProvider.getKtvActivityName(),
                        RouteJumpActivity.class.getName(),
                        SettingsActivity.class.getName(),
                        NuxLanguageActivity.class.getName(),
                        CheckAgeActivity.class.getName(),
                        ParentalConsentActivity.class.getName(),
                        ParentalPurchaseActivity.class.getName(),
                };
                try {
                    // Starts true and turns false on a match, so true means the activity is not
                    // exempt. Names are compared ignoring case.
                    boolean isIgnoreAcitivty = true;
                    for (String e : ignoreUniqueList) {
                        if (activity.getClass().getName().equalsIgnoreCase(e)) {
                            isIgnoreAcitivty = false;
                            break;
                        }
                    }
                    // Only a non-exempt activity that is also its task's root triggers a launch.
                    // An activity opened on top of another in the same task is left alone.
                    if (isIgnoreAcitivty && activity.isTaskRoot()) {
                        Intent intent = new Intent();
                        if (!UserManager.INSTANCE.isLoggedIn()) {
                            intent.setClass(activity, VoiceXSplashActivity.class);
                        } else {
                            intent.setClass(activity, MainTabActivity.class);
                        }
                        // Starts the entry screen without finishing the current activity.
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityResumed(BaseActivity activity) {
                // Same list as onActivityCreated, plus PlayDetailActivity and ContentActivity. For
                // example, a ContentActivity that is its task's root triggers a launch when
                // created, but not when it is later resumed.
                String[] ignoreUniqueList = {MainActivity.class.getName(),
                        MainTabActivity.class.getName(),
                        NuxGuideContactsActivity.class.getName(),
                        NuxGuideFriendsActivity.class.getName(),
                        LoginPageActivity.class.getName(),
                        RecorderFacade.getRecordActivityClass(),
                        KtvFragmentProvider.getKtvActivityName(),
                        PlayDetailActivity.class.getName(),
                        ContentActivity.class.getName(),
                        RouteJumpActivity.class.getName(),
                        SettingsActivity.class.getName(),
                        NuxLanguageActivity.class.getName(),
                        CheckAgeActivity.class.getName(),
                        ParentalConsentActivity.class.getName(),
                        ParentalPurchaseActivity.class.getName(),
                };
                try {
                    boolean isIgnoreAcitivty = true;
                    for (String e : ignoreUniqueList) {
                        if (activity.getClass().getName().equalsIgnoreCase(e)) {
                            isIgnoreAcitivty = false;
                            break;
                        }
                    }
                    if (isIgnoreAcitivty && activity.isTaskRoot()) {
                        Intent intent = new Intent();
                        if (!UserManager.INSTANCE.isLoggedIn()) {
                            intent.setClass(activity, VoiceXSplashActivity.class);
                        } else {
                            intent.setClass(activity, MainTabActivity.class);
                        }
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initModules() {
        PerformanceTimer.INSTANCE.start("initModule");
        // Both route handlers are registered before the service interfaces and plugins below.
        RouterManager.INSTANCE.register(new AppRouteHandler());
        RouterManager.INSTANCE.register(new UserRouter());
        // a sign-out ends the session on the server and clears what the session kept
        AppSessionHelperKt.subscribeLogout();
        if (isMainProcess) {
            // Five service interfaces are registered with Service2, and two plugins are then
            // loaded by name.
            Service2.Companion.register(IChatService.class);
            Service2.Companion.register(IRecorderService.class);
            Service2.Companion.register(ICaptureService.class);
            Service2.Companion.register(IVocalService.class);
            Service2.Companion.register(IFamilyService.class);
            PluginManager.INSTANCE.loadPlugin("ktvlib");
            PluginManager.INSTANCE.loadPlugin("livelib");
        }
        PerformanceTimer.INSTANCE.stop();
    }

    private void initReserved() {

    }

    /**
     * Wraps the cause in ApplicationInitException with the step's label as its message before
     * posting it to CrashReport. A null Throwable is ignored.
     */
    static void reportInitError(String message, Throwable t) throws Throwable {
        if (t != null) {
            CrashReport.postCatchedException(new ApplicationInitException(message, t));
        }

    }

    /**
     * Checked exception used only to wrap failures, so the report shows which startup step failed
     * and carries the original as its cause.
     */
    static class ApplicationInitException extends Exception {
        public ApplicationInitException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
