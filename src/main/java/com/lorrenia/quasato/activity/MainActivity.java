/*
 * Hosts the app's home screen: it looks up the MainFragment from the layout and forwards each
 * launch or new intent to it. It also owns the floating mini-player, the audio-noisy receiver and
 * the RxBus subscriptions for close, login and logout. onCreate runs a fixed sequence: fragment
 * lookup, floating player, age or VIP check, startup dialogs, dependency injection, intent
 * handling and event binding. Injection must come before bindEvents because that method calls
 * apiClient. onResume and onPause add and remove the same listeners and managers as a pair, so
 * upload-failure checks run only while the screen is resumed. Back presses pass through guide
 * dismissal, tab and fragment navigation, and then a two-press exit.
 */
package com.lorrenia.quasato.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.quavarex.swipeback.SwipeBackManager;
import com.lorrenia.common.view.floatview.FloatView;
import com.lorrenia.common.view.floatview.FloatViewListener;
import com.lorrenia.common.view.floatview.FloatViewManager;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ThreadUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.RxExtKt;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.activity.childrenprotect.CheckAgeActivity;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.component.MainActivityComponent;
import com.lorrenia.quasato.event.CloseMainEvent;
import com.lorrenia.quasato.fragment.MainFragment;
import com.lorrenia.quasato.general.event.MainDestroyedEvent;
import com.lorrenia.quasato.general.view.guideview.GuideViewTarget;
import com.lorrenia.quasato.growth.purse.PurseTaskManager;
import com.lorrenia.quasato.growth.purse.guide.MissionAwardGuide;
import com.lorrenia.quasato.guide.family.FamilyGuideManager;
import com.lorrenia.quasato.guide.newuser.NewUserGuideManager;
import com.lorrenia.quasato.message.feed.NotificationSettingsUpdater;
import com.lorrenia.quasato.pay.VipTrialRechargeActivity;
import com.lorrenia.quasato.player.AudioNoisyReceiver;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.event.FloatingStateEvent;
import com.lorrenia.quasato.playmanager.PlayerFloatManager;
import com.lorrenia.quasato.playmanager.ui.floating.FloatingPlayerView;
import com.lorrenia.quasato.publish.PublishTaskChecker;
import com.lorrenia.quasato.publish.upload.UploadListener;
import com.lorrenia.quasato.publish.upload.UploadManager;
import com.lorrenia.quasato.publish.upload.UploadState;
import com.lorrenia.quasato.push.NotificationSetHolder;
import com.lorrenia.quasato.push.PushManager3;
import com.lorrenia.quasato.push.db.PushMessageStore;
import com.lorrenia.quasato.recommendnotification.RecommendNotificationService;
import com.lorrenia.quasato.shortbadger.ShortBadgerHelper;
import com.lorrenia.quasato.share.ShareApkUpdater;
import com.lorrenia.quasato.song.cache.SongCacheManager;
import com.lorrenia.quasato.task.d.EventRewardHelper;
import com.lorrenia.quasato.task.d.TaskRewardHelper;
import com.lorrenia.quasato.trend.channel.TrendMainFragment;
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.level.LevelUpHelper;
import com.lorrenia.quasato.user.model.LoginEvent;
import com.lorrenia.quasato.user.model.LogoutEvent;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.prompt.LoginPromptManager;
import com.lorrenia.quasato.user.prompt.PromptState;
import com.lorrenia.quasato.util.AppConfigManager;
import com.lorrenia.quasato.util.PromotionDialogManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Activity of the main fragment.
 */
public class MainActivity extends BaseActivity {

    @Inject
    QuasatoApiClient apiClient;

    @Inject
    AppSettings appSettings;
    /**
     * Looked up once in onCreate from R.id.main_fragment; handleIntent dereferences it without a
     * null check, so it must be set before any intent is handled.
     */
    private MainFragment mainFragment;
    /**
     * sign whether the app have not logged in.
     */
    private boolean notLoggedIn = true;
    private FloatingPlayerView floatingPlayerView;
    private PlayerFloatManager playerFloatManager;
    /**
     * Wall-clock millis when the floating view was last shown; 0 means it has not been shown yet,
     * and onDismiss logs a duration only when the value is above 0.
     */
    private long floatShowStartTime = 0l;

    /**
     * User id for which the AppsFlyer "Login" event was last sent; onResume compares against it so
     * each distinct logged-in user is tracked once per activity instance.
     */
    private String lastLoggedInUserId = null;
    /**
     * Registered with the receiver in bindEvents and unregistered in onDestroy.
     */
    private IntentFilter audioNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private AudioNoisyReceiver audioNoisyReceiver = new AudioNoisyReceiver();
    /**
     * Set as soon as CheckAgeActivity is started, so the onCreate check and the later user-info
     * callback never both open it.
     */
    private boolean ageVerifyShown = false;

    /**
     * Added in onResume and removed in onPause, so upload state changes are only acted on while
     * this screen is in front.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onProgress(long taskId, int progress) {

        }

        @Override
        public void onStateChanged(long taskId, UploadState uploadState) {
            // Any state that is not success triggers the check, not only failures.
            if (!uploadState.isSuccess()) {
                checkUncompletedPublish();
            }
        }
    };

    /**
     * Builds a new checker on every call; it offers the last publish again if that failed.
     */
    private void checkUncompletedPublish() {
        new PublishTaskChecker().checkUncompletedPublish(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragment must be found before handleIntent runs further down.
        findMainFragment();
        setupFloatingPlayer();
        // isNew is true only here, so this is the only call that may open the VIP trial screen;
        // the later call from requestUserInfo passes false.
        checkAgeAndVip(true);
        runStartupTasks(savedInstanceState);

        // The launch count grows by one for each creation of this activity, including re-creation
        // after a configuration change.
        long launchCount = UserPreferences.UserSettings.getLaunchCount();
        UserPreferences.UserSettings.setLaunchCount(launchCount + 1);

        // Injection fills apiClient and appSettings; it has to precede bindEvents, which calls
        // apiClient.fetchTrendTabs, and the steps above it must not use these fields.
        MainActivityComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
        handleIntent(getIntent(), false);

        SongCacheManager.getInstance().sync();
        AppsFlyerLib.getInstance().trackEvent(this, "homepage_show_logged", null);

        bindEvents();
        RecommendNotificationService.Companion.start(getApplicationContext());
        PushMessageStore.init();

        // One-shot deep link: the flag is cleared first and the stored link is emptied before it
        // is opened, so a link is followed at most once.
        if (AppPreferences.instance.getFirstFirebaseDynamicLink()) {
            AppPreferences.instance.setFirstFirebaseDynamicLink(false);
            final String deeplink = AppPreferences.instance.getFirebaseDynamicLink();
            if (!StringUtils.isEmpty(deeplink)) {
                AppPreferences.instance.setFirebaseDynamicLink("");
                UrlRouter.INSTANCE.openUrl(this, deeplink);
            }
        }
        ShareApkUpdater.Companion.subscribeUserEvents(this);

        logFloatStatus();
    }

    /**
     * Records whether the floating player window is open as status "1" or "0".
     */
    private void logFloatStatus() {
        Map<String, Object> map = new HashMap<>();
        if (AppRouter.isPlayerFloatingWindowOpen()) {
            map.put("status", "1");
        } else {
            map.put("status", "0");
        }
        EventLogger.getInstance().logEvent("float_main", null, null, map);
    }

    /**
     * The null checks let repeated calls reuse the existing view and manager; the listener is
     * installed only together with a newly created view.
     */
    private void setupFloatingPlayer() {
        if (floatingPlayerView == null) {
            floatingPlayerView = new FloatingPlayerView(this);
            FloatViewManager.INSTANCE.setListener(new FloatViewListener() {
                @Override
                public void onShow(FloatView view) {
                    RxBus.getInstance().postSticky(new FloatingStateEvent(true));
                    // The expand guide runs at most once per day: the stored timestamp is compared
                    // with today and, when it is older, refreshed and the view expanded. For
                    // example, a stamp from yesterday expands the view once, but a second show
                    // today does not.
                    if (!DateUtils2.isToday(UserPreferences.UserSettings.getFloatViewExpandGuide())) {
                        UserPreferences.UserSettings.setFloatViewExpandGuide(System.currentTimeMillis());
                        ((FloatingPlayerView) view).toggleExpand();
                    }

                    if (AppRouter.isPlayerFloatingWindowOpen()) {
                        EventLogger.getInstance().logEvent("floating", null, null, null);
                    }
                    floatShowStartTime = System.currentTimeMillis();
                }

                @Override
                public void onDismiss(FloatView view, boolean pause) {
                    FloatViewManager.INSTANCE.dismiss();
                    if (pause) {
                        PlayerController.getInstance().pause();
                    }
                    RxBus.getInstance().postSticky(new FloatingStateEvent(false));
                    // The duration is whole seconds since the last show; for example, shown at
                    // 1,000,000 ms and dismissed at 1,065,400 ms logs "65".
                    if (floatShowStartTime > 0) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("duration", String.valueOf((System.currentTimeMillis() - floatShowStartTime) / 1000));
                        EventLogger.getInstance().logClick("floating", "delete", null, map);
                    }
                }

                @Override
                public void onClick(FloatView view) {
                    if (view instanceof FloatingPlayerView) {
                        FloatingPlayerView fv = (FloatingPlayerView) view;
                        // A true result from toggleExpand is logged as an expand; a false result
                        // pauses the floating player instead.
                        if (fv.toggleExpand()) {
                            EventLogger.getInstance().logClick("floating", "expand", null, null);
                        } else {
                            floatingPlayerView.pause();
                        }
                        fv.setDragging(false);
                    }
                }

                @Override
                public void onDragBegin(FloatView view) {
                    if (view instanceof FloatingPlayerView) {
                        FloatingPlayerView fv = (FloatingPlayerView) view;
                        fv.setDragging(true);
                    }
                }

                @Override
                public void onDragEnd(FloatView view) {
                    if (view instanceof FloatingPlayerView) {
                        FloatingPlayerView fv = (FloatingPlayerView) view;
                        fv.setDragging(false);
                        // After a drag ends, the view is collapsed with a 500 ms delay.
                        ThreadUtils.postDelayed(fv::collapse, 500);
                    }
                }

                @Override
                public void onMove(FloatView view) {
                    return;
                }

                @Override
                public void onRelease(FloatView view) {
                    return;
                }

                @Override
                public void onCollapse(FloatView view) {
                    if (view instanceof FloatingPlayerView) {
                        FloatingPlayerView fv = (FloatingPlayerView) view;
                        fv.collapse();
                    }
                }
            });
        }
        if (playerFloatManager == null) {
            // The manager calls back into showFloatingWindow when it wants the window shown.
            playerFloatManager = new PlayerFloatManager(MainActivity.this::showFloatingWindow);
        }
        // If audio is already playing when the activity is created, the window is shown at once.
        if (PlayerController.getInstance().isPlaying()) {
            FloatViewManager.INSTANCE.show(floatingPlayerView);
        }
    }

    private void showFloatingWindow() {
        FloatViewManager.INSTANCE.show(floatingPlayerView);
    }

    private void runStartupTasks(Bundle savedInstanceState) {
        AppConfigManager.INSTANCE.checkUpgrade(MainActivity.this, true);
        MissionAwardGuide.Companion.start(MainActivity.this);
        new LevelUpHelper().checkLevelUp(this, false);
        PromotionDialogManager.INSTANCE.onRestoreState(savedInstanceState, MainActivity.this);
        NewUserGuideManager.Companion.show(AppPreferences.instance.getAdContentId(), MainActivity.this);
        requestUserInfo();
    }

    private void findMainFragment() {
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private void bindEvents() {
        // Each subscription is registered through addDisposable so it is held by this activity.
        addDisposable(RxBus.getInstance().toObservable(CloseMainEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe((CloseMainEvent event) -> MainActivity.this.onCloseMainEvent(event)));
        addDisposable(RxBus.getInstance().toObservable(LoginEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe((LoginEvent event) -> MainActivity.this.onLogin(event)));
        addDisposable(RxBus.getInstance().toObservable(LogoutEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe((LogoutEvent event) -> MainActivity.this.onLogout(event)));
        registerReceiver(audioNoisyReceiver, audioNoisyFilter);

        // Fetches trend tabs for the stored billboard country on the io scheduler through
        // RxCache's cache-then-network transformer keyed "trend_tabs"; nothing here consumes the
        // result.
        RxExtKt.subscribeIgnoringErrors(apiClient.fetchTrendTabs(AppPreferences.instance.getBillBoardCountry())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(RxCache.cacheThenNetworkTransformer("trend_tabs", TrendTabChannel.class)));
    }

    private void onCloseMainEvent(CloseMainEvent event) throws Exception {
        finish();
    }

    private void onLogin(LoginEvent event) throws Exception {
        notLoggedIn = false;
    }

    private void onLogout(LogoutEvent event) throws Exception {
        // The SplashActivity intent is built only to obtain its component, which ShortBadgerHelper
        // needs in order to clear the badge.
        Intent splash = new Intent(this, SplashActivity.class);
        ShortBadgerHelper.clearBadge(this, splash.getComponent());
    }

    private void requestUserInfo() {
        // onData forwards to onSuccess, which re-runs the age check with isNew false. This path
        // can therefore open CheckAgeActivity but never the VIP trial, and it is skipped once
        // ageVerifyShown is set.
        final ApiSubscriber<UserModel> subscriber = new ApiSubscriber<UserModel>() {

            @Override
            public void onData(UserModel userModel) {
                onSuccess(userModel);
            }

            public void onSuccess(UserModel userModel) {
                if (!ageVerifyShown)
                    checkAgeAndVip(false);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void showError(int code, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
            }
        };
        UserManager.INSTANCE.getUserObservable().subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackManager.getInstance().attach(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the prompt subscriptions, purse tasks and upload listener started
        // there are released here.
        LoginPromptManager.INSTANCE.clearDisposables();
        PromotionDialogManager.INSTANCE.enableDialogs(this);
        FamilyGuideManager.INSTANCE.onPause(this);
        PurseTaskManager.INSTANCE.stop();
        UploadManager.getInstance().removeListener(uploadListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatViewManager.INSTANCE.onActivityStart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean newIntent) {
        mainFragment.handleIntent(intent, newIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        PushManager3.register();
        PromotionDialogManager.INSTANCE.checkPromotion(this);
        FamilyGuideManager.INSTANCE.onResume(this);

        // Tracks "Login" once per distinct user. With lastLoggedInUserId null, the first resume as
        // user A sends it and later resumes as A do not; a switch to B sends it again.
        if (appSettings != null && appSettings.isLoggedIn()
                && !TextUtils.equals(appSettings.getUserId(), lastLoggedInUserId)) {
            AppsFlyerLib.getInstance().trackEvent(this, "Login", null);
            lastLoggedInUserId = appSettings.getUserId();
        }
        // Registered on each resume and cleared in onPause through
        // LoginPromptManager.clearDisposables, so prompt states are handled on the main thread
        // only while the screen is resumed.
        LoginPromptManager.INSTANCE.addDisposable(
                RxBus.getInstance().toObservable(PromptState.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((PromptState e) -> MainActivity.this.onPromptState(e))
        );

        TaskRewardHelper.Companion.registerUploadListener();
        TaskRewardHelper.Companion.subscribeTaskRefresh(this);
        UploadManager.getInstance().addListener(EventRewardHelper.Companion.getPublishListener());
        EventRewardHelper.Companion.subscribeRewardEvents();
        RxBus.getInstance().toObservableSticky(NotificationSetHolder.class)
                .subscribe(MainActivity::onNotificationSet)
                .dispose();
        PurseTaskManager.INSTANCE.start();
        // This registration is paired with removal in onPause; the publish check also runs
        // immediately on every resume.
        UploadManager.getInstance().addListener(uploadListener);
        checkUncompletedPublish();
        PublishTaskChecker.Companion.disable();
    }

    private void onPromptState(PromptState e) throws Exception {
        NewUserGuideManager.Companion.show(AppPreferences.instance.getAdContentId(), MainActivity.this);
        PromotionDialogManager.INSTANCE.requestPromotion(MainActivity.this);
    }

    private static void onNotificationSet(NotificationSetHolder e) throws Exception {
        NotificationSettingsUpdater.syncNotificationSettings(e.getRequest());
        RxBus.getInstance().removeStickyEvent(NotificationSetHolder.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PromotionDialogManager.INSTANCE.updateSuppressedState(this);
        FamilyGuideManager.INSTANCE.onStop(this);
        LoginPromptManager.INSTANCE.markSkipped();
        FloatViewManager.INSTANCE.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped because Android throws when the receiver was never registered,
        // for example if onCreate stopped before bindEvents.
        try {
            unregisterReceiver(audioNoisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The floating view and its manager are released and nulled, so setupFloatingPlayer would
        // build fresh ones.
        if (floatingPlayerView != null) {
            floatingPlayerView.resume();
            floatingPlayerView = null;
        }
        if (playerFloatManager != null) {
            playerFloatManager.release();
            playerFloatManager = null;
        }
        FloatViewManager.INSTANCE.setEnabled(false);
        RxBus.getInstance().postSticky(new MainDestroyedEvent());
        EventRewardHelper.Companion.unregisterPublishListener();
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Order matters: an open guide view, then the trend tab, then the fragment's own
        // navigation each get to consume the press before the exit logic runs.
        View guideView = findViewById(android.R.id.content).findViewWithTag(GuideViewTarget.class);
        if (guideView != null) {
            GuideViewTarget target = (GuideViewTarget) guideView.getTag(R.id.glide_custom_view_target_tag);
            target.dismiss();
            return;
        }

        if (isCurrentTrendTabTop()) {
            return;
        }

        if (mainFragment != null && mainFragment.canGoBack()) {
            return;
        }

        // Two presses within 2000 ms exit the app. A press at 10,000 ms shows the toast and stores
        // 10,000; a press at 11,500 ms (1,500 ms later) calls exitApp, while one at 12,500 ms
        // would show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtilsKt.showToast(String.format(ResourceUtils.getString(R.string.keydown_leave_tips), ResourceUtils.getString(R.string.app_name)));
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        exitApp();
    }

    /**
     * True only when the visible fragment is a TrendMainFragment that consumed the press.
     */
    private boolean isCurrentTrendTabTop() {
        Fragment current = mainFragment.getCurrentFragment();
        if (current instanceof TrendMainFragment) {
            return ((TrendMainFragment) current).isCurrentTabConsumed();
        }
        return false;
    }

    /**
     * Moves the task to the back instead of finishing, so the activity stays alive; the event log
     * is flushed even if that call throws.
     */
    private void exitApp() {
        try {
            moveTaskToBack (true);
        } catch (Exception e) {
            Logger2.error(e.getLocalizedMessage());
        } finally {
            EventLogger.getInstance().flush();
        }
    }

    @Override
    public String getCurrentPageName() {
        // Falls back to "main" when the fragment is not added or reports an empty name.
        String page = null;
        if (mainFragment != null && mainFragment.isAdded()) {
            page = mainFragment.getPageName();
        }
        return TextUtils.isEmpty(page) ? "main" : page;
    }

    @Override
    public String getSourceName() {
        // Defaults to "splash" when the base class gives no source.
        String source = super.getSourceName();
        return TextUtils.isEmpty(source) ? "splash" : source;
    }


    /**
     * Age verification takes precedence. The VIP trial opens only when no verification is pending
     * or it was already shown, isNew is true, the trial flag is set and the intent lacks
     * "from_country". Nothing happens without a stored user model.
     */
    private void checkAgeAndVip(boolean isNew) {
        UserModel userModel = UserPreferences.UserSettings.getUserModel();
        boolean fromCountry = getIntent() != null && getIntent().getBooleanExtra("from_country", false);
        if (userModel != null) {
            //check age
            if (userModel.isNeedAgeVerify && !ageVerifyShown) {
                ageVerifyShown = true;
                CheckAgeActivity.Companion.start(MainActivity.this, false, 2);

            } else if (isNew && UserPreferences.UserSettings.isShowVipTrial() && !fromCountry) {
                VipTrialRechargeActivity.launcher.start(this, userModel.isVip);
            }
        }
    }

    @Override
    public void addDisposable(Disposable d) {
        super.addDisposable(d);
    }

    protected void onInitialize() {

    }

    protected boolean isDefaultEnabled() {
        return false;
    }
}
