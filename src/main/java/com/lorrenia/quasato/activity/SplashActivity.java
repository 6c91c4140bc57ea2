/*
 * Runs the launch screen, which decides where the app opens and shows a cached splash ad on the
 * way. onCreate first passes any Firebase dynamic link to the router. A launcher intent landing on
 * top of an existing task just finishes. A logged-in, already-launched app can route a deep link
 * or push intent at once, with no layout. Otherwise setupSplash fetches config and deferred links
 * and shows a cached image with a countdown, a video, or nothing for 100 ms. Progress goes to a
 * SplashEventTracker built with the names splash_show and splash_load, whose callback is
 * loadLaunchDestination, or openAdLink once the ad is tapped.
 */
package com.lorrenia.quasato.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.state.AppLaunchCallback;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.PerformanceLog;
import com.lorrenia.framework.network.NetworkUtils;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.LogUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.performance.WatchFrameLayout;
import com.lorrenia.framework.utils.executor.AsyncExecutor;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.glidesdk.model.url.GlideUrlBuilder;
import com.lorrenia.quasato.OnClearFromRecentService;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.ApiCallbackBase;
import com.lorrenia.quasato.bean.ConfigBean;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.push.PushNotificationHelper;
import com.lorrenia.quasato.config.ConfigManager;
import com.lorrenia.quasato.config.LoadConfigReason;
import com.lorrenia.quasato.growth.DeferredLinkHandler;
import com.lorrenia.quasato.push.ShowTimesManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.animation.DeepLinkHelper;
import com.lorrenia.quasato.user.model.DeepLink;
import com.lorrenia.quasato.util.AppConfigManager;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.util.tracker.EventTracker;
import com.lorrenia.voicex.activity.MainTabActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

public class SplashActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
  /**
   * The message `what` that the countdown handler both posts and checks for.
   */
  private static final int SPLASH_TIME_KEY = 0;
  /**
   * Static, so other classes can read it; it is set to true when shouldShowDeepLink opens the
   * intent's deep link, and nothing in this class resets it.
   */
  public static boolean isDeepLinkHandled;
  @BindView(R.id.main_frame) View mIvLaunchBgTvp;
  @BindView(R.id.iv_laucn_bg) ImageView mLaunchImageView;
  @BindView(R.id.watch_frame) WatchFrameLayout mWatchFrameLayout;
  @BindView(R.id.fl_ad_container) FrameLayout mFlAdContainer;
  @BindView(R.id.svideo) SurfaceView mSurfaceView;
  @BindView(R.id.iv_laucn_logo) ImageView mLaunchLogo;
  @BindView(R.id.ll_launch_timing) View timingView;
  @BindView(R.id.tv_launch_timing) TextView timingText;
  private String videoUrl;
  private MediaPlayer mediaPlayer;
  private int countdownSeconds;
  private SplashEventTracker splashEventTracker;
  /**
   * The cached ad's action; while it is empty, taps on the splash media do nothing (see
   * onLaunchMediaClicked).
   */
  private String actionUrl = "";
  /**
   * Set by the deferred-link handlers; shouldShowDeepLink opens it and finishes when routing
   * succeeds.
   */
  private String pendingDeepLink = null;
  /**
   * One-shot flag: the next shouldShowDeepLink call clears it and returns false.
   */
  private boolean ignoreNextDeepLink = false;
  /**
   * Once true, neither the countdown handler nor the 100 ms runnable finishes splash_show again.
   */
  private boolean skipClicked = false;
  /**
   * Combined with wasStopped: after a network error and a trip through onStop, onResume retries
   * loadLaunchDestination once the network is back.
   */
  private boolean networkErrorPending = false;
  private boolean wasStopped = false;
  /**
   * Used only as a log tag.
   */
  private String splashReqTimeKey = "splash_req_time";
  /**
   * Released in both onStop and onDestroy.
   */
  private LoadingDialog lifecycleHelper = new LoadingDialog(this);

  private CompositeDisposable disposables;

  /**
   * Handles push and sm_id intents in shouldShowDeepLink.
   */
  private PushNotificationHelper guideChecker = new PushNotificationHelper();

  /**
   * The lookup is asynchronous; registering the listeners with this activity ties them to its
   * lifecycle, so a result arriving after the activity stops is not delivered.
   */
  private void handleFirebaseDynamicLink() {
    FirebaseDynamicLinks.getInstance()
        .getDynamicLink(getIntent())
        .addOnSuccessListener(this, data -> handleDynamicLinkData(data))
        .addOnFailureListener(this, exception -> reportException(exception));
  }

  /**
   * Stores the resolved link in preferences, then, while the first-link flag is false, takes it
   * back out, clears it and opens it once.
   */
  private void handleDynamicLinkData(PendingDynamicLinkData data) {
    if (data == null) return;
    try {
      Uri dynamicLink = data.getLink();
      if (dynamicLink != null) {
        String smd = dynamicLink.getQueryParameter("smd");
        if (!StringUtils.isEmpty(smd)) {
          String decodeLink = URLDecoder.decode(smd, "UTF-8");
          Uri smdUri = Uri.parse("imy://" + decodeLink);
          String processedLink = resolveDeepLink(smdUri, "deeplink_d");
          AppPreferences.INSTANCE.setFirebaseDynamicLink(processedLink);
        } else {
          String processedLink = resolveDeepLink(dynamicLink, "deeplink_d");
          // For a non-null link resolveDeepLink returns a non-null string, so this fallback to the
          // raw link covers only an empty result.
          if (StringUtils.isEmpty(processedLink)) {
            processedLink = dynamicLink.toString();
            AppPreferences.INSTANCE.setFirebaseDynamicLink(processedLink);
          } else {
            AppPreferences.INSTANCE.setFirebaseDynamicLink(processedLink);
          }
        }
      }

      if (!AppPreferences.INSTANCE.getFirstFirebaseDynamicLink()) {
        boolean handled = false;
        String deeplinkUrl = AppPreferences.INSTANCE.getFirebaseDynamicLink();
        if (!StringUtils.isEmpty(deeplinkUrl)) {
          // Cleared before routing, so a stored link is opened at most once even if routing
          // throws.
          AppPreferences.INSTANCE.setFirebaseDynamicLink("");
          handled = UrlRouter.INSTANCE.openUrl(App.INSTANCE, deeplinkUrl);
          EventLogger.getInstance().logEvent(null, "load", deeplinkUrl, "smd", null);
        }

        // The splash closes only when the router reports that it handled the link; otherwise the
        // normal splash flow continues.
        if (handled && !isFinishing()) {
          finish();
        }
      }
    } catch (Exception ex) {
      CrashReport.postCatchedException(ex);
    }
  }

  private static void reportException(Exception e) {
    // Crash reporting of dynamic-link failures is gated by the build config.
    if (AppConfig.INSTANCE.shouldReportErrors()) {
      CrashReport.postCatchedException(e);
    }
  }

  @SuppressWarnings({"deprecation", "NewApi", "ConstantConditions"})
  @Override protected void onCreate(Bundle savedInstanceState) {
    // Taken before super.onCreate so the warm-start time covers the whole of this method's setup.
    long startWorkTime = System.currentTimeMillis();
    super.onCreate(savedInstanceState);
    // loginHelper has no initializer and is never assigned in this class, so this injection has to
    // run before setupSplash reads it.
    QuasaToApplication.getAppComponent().injectSplashActivity(this);

    // The dynamic-link lookup runs only when it is enabled and the first-link flag is false, the
    // same flag handleDynamicLinkData checks before opening.
    if (!AppPreferences.INSTANCE.getFirstFirebaseDynamicLink() && AppPreferences.INSTANCE.getEnableFirebaseDynamicLink()) {
      try {
        handleFirebaseDynamicLink();
      } catch (Exception e) {
        LogUtils.e(splashReqTimeKey, "handleFirebaseDynamicLink error: " + e.getMessage());
        CrashReport.postCatchedException(e);
      }
    }

    // a launcher intent on top of an existing task just brings that task back
    if (!this.isTaskRoot()) {
      Intent iIntent = getIntent();
      if (iIntent != null) {
        String iIntentAction = iIntent.getAction();
        if (iIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(iIntentAction)) {
          finish();
          return;
        }
      }
    }

    // When shouldShowDeepLink returns true it has already called finish, so returning here skips
    // inflating the splash entirely.
    if (StateManager.getInstance().isAppLaunched() && shouldShowDeepLink()) {
      LogUtils.d(splashReqTimeKey, "direct show deep link");
      return;
    }

    setContentView(R.layout.activity_splash);
    // Views must be bound before setupSplash, which touches timingView, the surface and the image
    // view.
    ButterKnife.bind(this);
    setupSplash();
    // Launch time is measured up to when the watch frame dispatches a draw, that is, the first
    // frame the user actually sees.
    mWatchFrameLayout.setOnDispatchDrawListener(() -> reportSplashTime(startWorkTime));
    try {
      // startService can throw, for example when the app is not allowed to start services from the
      // background, so a failure is reported rather than crashing the splash.
      startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
    } catch (Exception e) {
      CrashReport.postCatchedException(e);
    }
  }

  /**
   * A cold start is measured from the app's recorded launch time and a warm start from entry to
   * onCreate; for example, a launch time of 1000 and an end of 1800 logs a cold start of 800 ms.
   */
  private static void reportSplashTime(long startWorkTime) {
    final long end = System.currentTimeMillis();
    long startTime = StateManager.getInstance().getLaunchTime();
    final long time = end - startTime;

    if (StateManager.getInstance().isColdStart()) {
      PerformanceLog.logColdStart(time);
    } else {
      //热启动
      PerformanceLog.logWarmStart(end - startWorkTime);
    }
    // Clearing the flag makes every later splash in this process report as a warm start.
    StateManager.getInstance().setColdStart(false);
  }

  /**
   * Checks, in order: login, the one-shot ignore flag, a pending deferred link, the intent's data
   * URI, a push intent, then an sm_id intent. The first one that routes finishes the activity and
   * returns true; a user who is not logged in always gets false.
   */
  private boolean shouldShowDeepLink() {
    if (!UserManager.INSTANCE.isLogin()) return false;
    if (ignoreNextDeepLink) {
      ignoreNextDeepLink = false;
      return false;
    }

    if (!TextUtils.isEmpty(pendingDeepLink)) {
      boolean executed = UrlRouter.INSTANCE.openDeepLink(this, pendingDeepLink, null);
      if (executed) {
        EventLogger.getInstance().logEvent(null, "load", pendingDeepLink, "firstBootDeepLink", null);
        finish();
        return true;
      }
    }

    // With a null scene the analytics source comes from the host; the result is null only when the
    // intent has no data.
    String deeplink = resolveDeepLink(getIntent().getData(), null);
    if (deeplink != null) {
      if (UrlRouter.INSTANCE.openUrlForResult(this, deeplink, null)) {
        isDeepLinkHandled = true;

        // getData is non-null here, because resolveDeepLink returns non-null only for a non-null
        // URI.
        EventLogger.getInstance().logEvent(null, "load", getIntent().getData().toString(), "deeplink", null);
        finish();
        return true;
      }
    }

    if (guideChecker.handlePushIntent(this)) {
      finish();
      return true;
    }

    if (guideChecker.handleSmIdIntent(this)) {
      finish();
      return true;
    }

    return false;
  }

  /**
   * Rewrites known share and link hosts into the app's custom scheme, passes other URIs through
   * unchanged, and logs a qm_app_launch analytics event with the source and action. It returns
   * null only for a null URI.
   */
  private String resolveDeepLink(Uri uri, String scene) {
    String resultUri = null;
    if (uri != null) {
      // used as the source when no scene is given
      String defaultScene = "deeplink_u";
      String host = uri.getHost();
      if ("m.sing-app.example".equalsIgnoreCase(host)) {
        String path = uri.getPath();
        if (path != null && (path.startsWith("/share") || path.startsWith("/v/share"))) {
          String recordingId = uri.getQueryParameter("recording_id");
          String smId = uri.getQueryParameter("sm_id");
          if (!StringUtils.isEmpty(recordingId)) {
            resultUri = String.format("imy://playrecording?recordingId=%s&%s", recordingId, uri.getQuery());
          }
          if (!StringUtils.isEmpty(smId)) {
            resultUri = String.format("imy://playrecording?%s", uri.getQuery());
          }
        }
        if (StringUtils.isEmpty(resultUri)) {
          String url = uri.toString();
          if (url != null) {
            int originStartIndex = url.indexOf("/d/");
            if (originStartIndex > 0) {
              originStartIndex += "/d/".length();
              resultUri = "imy://" + url.substring(originStartIndex);
            } else {
              resultUri = uri.toString();
            }
          }
        }
      } else if ("m-link.sing-app.example".equalsIgnoreCase(host)) {
        String url = uri.toString();
        String urlPrefix = "https://m-link.sing-app.example/";
        String replaceTarget = "imy://";
        // A plain string replace, so only a URL that starts exactly with this https prefix is
        // converted.
        resultUri = url.replace(urlPrefix, replaceTarget);
      } else {
        resultUri = uri.toString();
        // URIs from any other host are reported with the source deeplink_s instead of deeplink_u.
        defaultScene = "deeplink_s";
      }
      try {
        uri = Uri.parse(resultUri);
        String action = uri.getPath();
        if (!uri.getScheme().startsWith("http")) {
          action = uri.getHost() + uri.getPath();
        }
        if (StringUtils.isEmpty(action)) {
          action = "unknown";
        }
        if (action.startsWith("/")) {
          action = action.substring(1);
        }
        if (StringUtils.isEmpty(scene)) {
          scene = defaultScene;
        }
        if (StringUtils.isEmpty(scene)) {
          scene = "unknown_x";
        }
        // The scene's last character prefixes the action, so the scene deeplink_d with the action
        // playrecording gives "d/playrecording".
        if (scene != null && scene.length() > 1) {
          action = scene.substring(scene.length() - 1) + "/" + action;
        }
        Bundle bundle = new Bundle();
        bundle.putString("qm_source", scene);
        bundle.putString("qm_action", action);
        FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_app_launch", bundle);
      } catch (Exception e) {
        CrashReport.postCatchedException(e);
      }
    }
    return resultUri;
  }

  /**
   * Created lazily, and created again after disposeDisposables has nulled it.
   */
  protected void addDisposable(Disposable disposable) {
    if (disposables == null) disposables = new CompositeDisposable();
    disposables.add(disposable);
  }

  private void disposeDisposables() {
    if (disposables != null && !disposables.isDisposed()) {
      // Nulling after dispose lets a later addDisposable start a fresh container instead of adding
      // to a disposed one, which would dispose the new item at once.
      disposables.dispose();
      disposables = null;
    }
  }

  /**
   * Set in onDestroy; showLaunchMedia reads it to only preload the image, and the Facebook link
   * handler logs its negation.
   */
  private boolean isDestroyed;

  /**
   * Playback is driven by callbacks: playVideo calls prepareAsync, the prepared listener starts
   * playback, and reaching the end of the video finishes splash_show.
   */
  private void initMediaPlayer() {
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mediaPlayer) {
          splashEventTracker.finishTrack("splash_show");
        }
      });
      mediaPlayer.setOnPreparedListener(mp -> mp.start());
    }
  }

  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

  }

  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

  }

  private boolean isConnected() {
    return true;
  }

  /**
   * Skip logs a click with index 2, stops the video, and finishes splash_show, the same steps
   * onClick takes for the timing view.
   */
  @OnClick(R.id.sv_launch_timing) public void clickSkip() {
    logSplashClick(actionUrl, 2);
    releaseMediaPlayer();
    skipClicked = true;
    splashEventTracker.finishTrack("splash_show");
  }

  /**
   * Deferred-link checks start first. When a forced upgrade check is flagged, the extra track
   * synchronouslyConfig is opened and finished only when config fails or arrives without an
   * upgrade prompt; when checkUpgrade returns true, the track stays open.
   */
  private void setupSplash() {
    splashEventTracker = new SplashEventTracker();
    checkFacebookAppLinks();
    timingView.setOnClickListener(this);

    if (AppPreferences.INSTANCE.getCheckUpgradeForceable()) {
      splashEventTracker.startTrack("synchronouslyConfig");
      ConfigManager.INSTANCE.fetchConfig(new ApiCallbackBase<ConfigBean>() {
        @Override public void onSuccess(ConfigBean configModel) {
          AppPreferences.INSTANCE.setTabStatus(configModel.tabStatus);
          AppPreferences.INSTANCE.setCheckUpgradeForceable(false);
          AppPreferences.INSTANCE.setShowLoginPage(configModel.showLoginPage);
          AppPreferences.INSTANCE.setShowSkipLogin(configModel.showSkipLogin);
          AppPreferences.INSTANCE.setShowAllWays(configModel.showAllWays);
          AppPreferences.INSTANCE.setSupportLineLogin(configModel.isSupportLineLogin);
          AppPreferences.INSTANCE.setAccountKitPhoneMessage(configModel.getAccountKitPhoneMessage());
          AppPreferences.INSTANCE.setPhoneInputNotice(configModel.getPhoneInputNotice());
          AppPreferences.INSTANCE.setServerSms(configModel.serverSms);
          AppConfigManager.INSTANCE.applyConfig(configModel);
          AppPreferences.INSTANCE.setNeedContentLanguageSet(configModel.setContentLanguage);
          if (!AppConfigManager.INSTANCE.checkUpgrade(SplashActivity.this, false)) {
            splashEventTracker.finishTrack("synchronouslyConfig");
          }
        }

        @Override public void onError(String msg) {
          LogUtils.error(msg);
          splashEventTracker.finishTrack("synchronouslyConfig");
        }
      });
    } else {
      // Without the forced check, config is fetched in the background through a static callback
      // that holds no reference to this activity.
      ConfigManager.INSTANCE.fetchConfig(new ConfigCallback());
    }

    if (UserManager.INSTANCE.isLogin()) {
      ConfigManager.INSTANCE.loadConfig(LoadConfigReason.SPLASH_PAGE);
      ShowTimesManager.INSTANCE.loadShowTimesCache();
    }
    // The default destination is set here; onLaunchMediaClicked can later replace it with
    // openAdLink.
    splashEventTracker.setCallback(() -> loadLaunchDestination());

    ConfigBean.LaunchImgBean launchImgBean = buildLaunchImgBean();
    // Cached media is shown only when it exists and the intent carries no URI of a supported
    // scheme; otherwise the 100 ms path runs.
    if (launchImgBean.hasMedia()
        && !UrlRouter.INSTANCE.isSupportedScheme(getIntent().getData())) {
      showLaunchMedia(launchImgBean);
    } else {
      if (AppConfig.INSTANCE.isTvpBuild()) {
        mIvLaunchBgTvp.setVisibility(View.VISIBLE);
      }
      scheduleSplashShow();
    }
    // splash_load is finished when the launch-state callback reports either completion or an
    // error, so a failed launch state still lets the splash move on.
    registerLoadCallback();
  }

  private void registerLoadCallback() {
    StateManager.getInstance().addStateCallback(1, new AppLaunchCallback() {
      @Override public void onComplete() {
        splashEventTracker.finishTrack("splash_load");
      }

      @Override public void onError(Throwable error) {
        splashEventTracker.finishTrack("splash_load");
      }
    });
  }

  /**
   * Reads the cached ad from loginHelper; the defaults -1 and "" mark fields that were never
   * stored.
   */
  private ConfigBean.LaunchImgBean buildLaunchImgBean() {
    ConfigBean.LaunchImgBean launchImgBean = new ConfigBean.LaunchImgBean();
    launchImgBean.mediaUrl = loginHelper.getString("ad_mediaurl", "");
    launchImgBean.mediaType = loginHelper.getInt("ad_mediatype", -1);
    launchImgBean.module = loginHelper.getString("ad_module", "");
    launchImgBean.action = loginHelper.getString("ad_action", "");
    launchImgBean.showTime = loginHelper.getInt("ad_showtime", -1);
    return launchImgBean;
  }

  /**
   * One tick is added to showTime because the first handler message decrements straight away. With
   * showTime 3 the count starts at 4, the display reads 3s, 2s, 1s, 0s a second apart, and the
   * next tick reaches -1 and finishes splash_show, about 4 seconds in all.
   */
  private void showLaunchMedia(ConfigBean.LaunchImgBean launchImgBean){
    if (launchImgBean.mediaType == 1) {// 图片
      timingView.setVisibility(View.VISIBLE);
      LogUtils.i("==mediatype==img");
      mSurfaceView.setVisibility(View.GONE);
      mLaunchImageView.setVisibility(View.VISIBLE);
      countdownSeconds = launchImgBean.showTime + 1;
      actionUrl = launchImgBean.action;
      String url = launchImgBean.mediaUrl;
      // After destroy the image is only preloaded into the disk cache with the application
      // context, and no impression is logged.
      if (isDestroyed) {
        ImageLoader2.with(QuasaToApplication.getAppContext()).load(GlideUrlBuilder.build(url, 720))
            .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.LOW).preload();
      } else {
        ImageLoader2.with(this).load(GlideUrlBuilder.build(url, 720)).diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder((Drawable) null).priority(Priority.LOW).into(mLaunchImageView);
        logSplashImpression(launchImgBean.action);
      }

      timingHandler.sendEmptyMessageDelayed(SPLASH_TIME_KEY, 0);
    } else if (launchImgBean.mediaType == 2) {// 视频
      LogUtils.i("==mediatype==video");
      timingView.setVisibility(View.VISIBLE);
      videoUrl = launchImgBean.mediaUrl;
      actionUrl = launchImgBean.action;
      // The video path has no countdown: splash_show ends when playback completes, when skip is
      // tapped, or when the data source fails to load.
      if (!TextUtils.isEmpty(videoUrl)) {
        mSurfaceView.setVisibility(View.VISIBLE);
        mLaunchImageView.setVisibility(View.GONE);
        mSurfaceView.getHolder().addCallback(this);
        if (mediaPlayer == null) {
          initMediaPlayer();
        }
        playVideo(videoUrl);
        timingView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Gives the no-media splash a 100 ms minimum, and skips finishing when the activity is already
   * destroyed or skip has handled it.
   */
  private void scheduleSplashShow() {
    mWatchFrameLayout.postDelayed(new Runnable() {
      @Override public void run() {
        if (!ActivityHelper.isActivityDestroyed(SplashActivity.this) && !skipClicked) {
          splashEventTracker.finishTrack("splash_show");
        }
      }
    }, 100);
  }

  @OnClick(R.id.iv_laucn_bg) public void clickLunchImg() {
    onLaunchMediaClicked();
  }

  @OnClick(R.id.frame_video) public void clickLunchVideo() {
    onLaunchMediaClicked();
  }

  /**
   * The index tells clicks apart: 1 opens the ad, 2 skips it.
   */
  private void logSplashClick(String action, int index) {
    final ArrayMap<String, Object> extraData = new ArrayMap<>(2);
    extraData.put("action", action);
    extraData.put("index", index);
    EventLogger.getInstance().logClick("splash", null, null, extraData);
  }

  /**
   * Logged through logEventImmediate rather than the regular event path.
   */
  private void logSplashImpression(String action) {
    final ArrayMap<String, Object> extraData = new ArrayMap<>(1);
    extraData.put("action", action);
    EventLogger.getInstance().logEventImmediate("splash", null, null, extraData);
  }

  @Override protected void onResume() {
    try {
      // If super.onResume throws, the reflective flag set in markActivityCalled stands in for the
      // framework's own record that super was called.
      super.onResume();
    } catch (Exception e) {
      markActivityCalled();
    }
    // Retries only after the activity was stopped during a network error and the network is now
    // connected; both flags are cleared after the retry.
    if (wasStopped && networkErrorPending && NetworkUtils.INSTANCE.isNetworkConnected()) {
      loadLaunchDestination();
      networkErrorPending = false;
      wasStopped = false;
    }
    // onPause stopped the player, so the video is prepared and played again from the start.
    if (!TextUtils.isEmpty(videoUrl)) {
      if (mediaPlayer == null) {
        initMediaPlayer();
      }
      playVideo(videoUrl);
    }
  }

  /**
   * Sets Activity's private mCalled field through reflection so the framework's check that
   * super.onResume ran does not fail; a missing field or denied access is only printed.
   */
  private void markActivityCalled() {
    try {
      Field mCalled = Activity.class.getDeclaredField("mCalled");
      mCalled.setAccessible(true);
      mCalled.setBoolean(this, true);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    if (mediaPlayer != null) {
      // A stopped MediaPlayer must be prepared again; playVideo's reset handles that on resume.
      mediaPlayer.stop();
    }
  }

  @Override protected void onStop() {
    super.onStop();
    wasStopped = true;
    try {
      lifecycleHelper.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onDestroy() {
    disposeDisposables();
    lifecycleHelper.release();
    isDestroyed = true;
    // Pending countdown ticks are dropped so they cannot update views or finish tracks after
    // destroy.
    timingHandler.removeCallbacksAndMessages(null);
    releaseMediaPlayer();
    StateManager.getInstance().changeState(2);
    super.onDestroy();
  }

  /**
   * The completion listener is cleared first so that stopping playback does not finish
   * splash_show. The field is nulled before release so later calls see no player, and the blocking
   * release runs on a background executor.
   */
  private void releaseMediaPlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.setOnCompletionListener(null);
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
      }
      MediaPlayer temp = mediaPlayer;
      mediaPlayer = null;
      AsyncExecutor.execute(new ReleaseMediaPlayerTask(temp));
    }
  }

  /**
   * The intent URI is captured up front for navigateTo. Logged-in users, or those whose silent
   * login emits true, go to the main tab; any other result goes to navigateTo.
   */
  private void loadLaunchDestination() {
    final String originalUrl = getIntent().getData() != null ? getIntent().getData().toString() : null;
    ApiSubscriber<Boolean> neverLaunchSubscription = new ApiSubscriber<Boolean>() {
      @Override public void onNetworkError() {
        ToastUtilsKt.showToastResId(R.string.network_error_toast);
        // Marks the attempt for a retry in onResume once the network is back and the activity has
        // been stopped.
        networkErrorPending = true;
      }

      @Override public void showError(int errorCode, String message) {
        ToastUtilsKt.showToast(message);
      }

      @Override public void onData(Boolean isLoggedIn) {
        if (isLoggedIn) {
          loginHelper.incrementLoginCount();
          openMainTab();
        } else {
          navigateTo(originalUrl);
        }
      }

      @Override public void onFinish() {
        // When getMode() is false at finish, the flow falls back to navigateTo with the intent's
        // URI.
        if (!getMode()) {
          navigateTo(originalUrl);
        }
      }
    };

    // Logged-in users emit true. Otherwise, when connected, the silent (anonymous) login decides;
    // offline, false leads to navigateTo.
    Observable.just(isConnected()).flatMap(connected -> {
      if (UserManager.INSTANCE.isLogin()) {
        return Observable.just(true);
      } else if (connected) {
        return UserManager.INSTANCE.tryLogin(false);
      } else {
        return Observable.just(false);
      }
    }).compose(RxCache.passThroughTransformer()).subscribe(neverLaunchSubscription);

    // Tracked so that onDestroy disposes the subscription if the splash closes first.
    addDisposable(neverLaunchSubscription.getDisposable());
  }

  private void navigateTo(String originalUrl) {
    ProfileNavigator.navigate(this, originalUrl);
    // A fade transition is applied, and the splash then finishes so it is not left in the back
    // stack.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    finish();
  }

  private void openMainTab() {
    Intent intent = new Intent(this, MainTabActivity.class);
    // Tags the main tab launch with this source.
    intent.putExtra("SOURCE", "splash_video_cover");
    startActivity(intent);
    finish();
  }

  /**
   * Static, so the background task holds only the player and not the activity.
   */
  private static class ReleaseMediaPlayerTask implements Runnable {

    private MediaPlayer player;

    ReleaseMediaPlayerTask(MediaPlayer temp) {
      this.player = temp;
    }

    @Override public void run() {
      if (player != null) {
        player.release();
      }
    }
  }

  /**
   * The deferred-link fetch runs only on the first deep-link boot and on a supported device; the
   * flag is cleared either way, so it is attempted at most once.
   */
  private void checkFacebookAppLinks() {
    if (AppPreferences.INSTANCE.isFirstUseDeeplinkBoot() && DeviceUtils.isSupportedDevice()) {
      AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> handleFacebookLinkData(appLinkData));
    }
    AppPreferences.INSTANCE.setFirstUseDeeplinkBoot(false);
  }

  /**
   * A Facebook deferred link is tried as a content link, then as a video link, and otherwise kept
   * as pendingDeepLink; without one, DeepLinkHelper's own fetch is used instead.
   */
  private void handleFacebookLinkData(AppLinkData appLinkData) {
    Logger.d("fetchDeferredAppLinkData: " + appLinkData);
    if (appLinkData != null && appLinkData.getTargetUri() != null) {
      Uri targetUri = appLinkData.getTargetUri();
      String originalUrl = appLinkData.getTargetUri().toString();
      Logger.d("fetchDeferredAppLinkData: " + targetUri);
      if (DeferredLinkHandler.handleContentDeferredLink(targetUri)) {
        // A content link makes the next shouldShowDeepLink call return false.
        ignoreNextDeepLink = true;
        EventLogger.getInstance().logDeepLink("facebook", originalUrl, !isDestroyed);
      } else if (DeferredLinkHandler.handleVideoDeferredLink(targetUri)) {
        EventLogger.getInstance().logDeepLink("facebook", originalUrl, !isDestroyed);
      } else {
        // The link is kept for shouldShowDeepLink to open, the sing guide is turned off, and the
        // user is marked as one who logged in through a deep link.
        pendingDeepLink = originalUrl;
        AppPreferences.INSTANCE.setAdShowSingGuide(false);
        UserPreferences.INSTANCE.setDeepLinkLoginUser(true);
        EventLogger.getInstance().logDeepLinkResult(true, originalUrl);
      }
    } else {
      DeepLinkHelper.INSTANCE.fetchDeepLink(this).subscribe(new ApiSubscriber<DeepLink>() {
        @Override
        public void onData(DeepLink deepLink) {
          if (!TextUtils.isEmpty(deepLink.deepLink)) {
            // The from parameter is appended before the link is stored and logged.
            deepLink.deepLink = DeepLinkHelper.INSTANCE.appendFromParam(deepLink.deepLink);
            pendingDeepLink = deepLink.deepLink;
            UserPreferences.INSTANCE.setDeepLinkLoginUser(true);
            EventLogger.getInstance().logDeepLinkResult(true, deepLink.deepLink);
          } else {
            EventLogger.getInstance().logDeepLinkResult(false, null);
          }
        }

        // Errors from the fallback fetch are ignored; the splash carries on without a deferred
        // link.
        @Override
        public void showError(int errorCode, String message) {

        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public void onFinish() {
        }
      });
    }
  }

  /**
   * Built with the two track names this activity finishes: splash_show for the visible splash and
   * splash_load for the launch state.
   */
  private class SplashEventTracker extends EventTracker {

    SplashEventTracker() {
      super("splash_show", "splash_load");
    }
  }

  /**
   * Switches the tracker's callback to the ad link before finishing splash_show, so the ad
   * replaces the normal destination.
   */
  private void onLaunchMediaClicked() {
    if (!TextUtils.isEmpty(actionUrl)) {
      splashEventTracker.setCallback(() -> openAdLink());
      splashEventTracker.finishTrack("splash_show");
    }
  }

  private void openAdLink() {
    // Stops the countdown so it cannot finish splash_show again once the ad is being opened.
    timingHandler.removeCallbacksAndMessages(null);
    logSplashClick(actionUrl, 1);
    ApiSubscriber<Boolean> subscriber = new ApiSubscriber<Boolean>() {
      @Override public void onNetworkError() {
        ToastUtilsKt.showToastResId(R.string.network_error_toast);
      }

      @Override public void showError(int errorCode, String message) {
        ToastUtilsKt.showToast(message);
      }

      @Override
      public void onData(Boolean isLoggedIn) {
        if (isLoggedIn) {
          // http, https and custom-scheme actions are routed; any other scheme just finishes the
          // splash without opening anything.
          if (actionUrl.startsWith("http://") || actionUrl.startsWith("https://")) {
            UrlRouter.INSTANCE.openUrl(SplashActivity.this, actionUrl);
          } else if (actionUrl.startsWith("imy://")) {
            UrlRouter.INSTANCE.openUrl(SplashActivity.this, actionUrl);
          }
          finish();
        } else {
          // Users who are not logged in go through navigateTo with the ad action as the target
          // URL.
          navigateTo(actionUrl);
        }
      }

      @Override public void onFinish() {
        if (!getMode()) {
          navigateTo(actionUrl);
        }
      }
    };

    Observable.just(isConnected()).flatMap(connected -> {
      if (UserManager.INSTANCE.isLogin()) {
        return Observable.just(true);
      } else if (connected) {
        return UserManager.INSTANCE.tryLogin(false);
      } else {
        return Observable.just(false);
      }
    }).compose(RxCache.passThroughTransformer()).subscribe(subscriber);
    addDisposable(subscriber.getDisposable());
  }

  /**
   * Covers the case where playVideo ran before the surface was valid and so could not attach it.
   */
  @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
    if (null != mediaPlayer) {
      mediaPlayer.setSurface(surfaceHolder.getSurface());
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_launch_timing:
        // Handles the timing view the same way clickSkip does; the null check guards a click
        // arriving before setupSplash has created the tracker.
        logSplashClick(actionUrl, 2);
        releaseMediaPlayer();
        skipClicked = true;
        if (this.splashEventTracker != null) {
          this.splashEventTracker.finishTrack("splash_show");
        }
        break;
    }
  }

  private void playVideo(String mVideoUrl) {
    try {
      if (mediaPlayer != null) {
        // reset returns the player to idle, so a new data source is accepted after a stop or an
        // earlier prepare.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(mVideoUrl);
        SurfaceHolder holder = mSurfaceView.getHolder();
        // The surface is attached only when it is already valid; otherwise surfaceCreated attaches
        // it later.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
          mediaPlayer.setSurface(holder.getSurface());
        }
        mediaPlayer.prepareAsync();
      }
    } catch (IOException e) {
      e.printStackTrace();
      // When the source fails to load, splash_show is finished so the splash does not wait for a
      // video that will never play.
      splashEventTracker.finishTrack("splash_show");
    }
  }

  /**
   * Package-private with no initializer; injected and used for the cached ad fields and the login
   * count.
   */
  AppSettings loginHelper;

  /**
   * Created during field initialization on the main thread, so it uses the main looper. Each tick
   * decrements once and posts the next tick a second later until the count goes below zero; after
   * a skip, the final tick neither finishes the track nor posts again.
   */
  private Handler timingHandler = new Handler() {
    public void handleMessage(Message msg) {
      if (msg.what == SPLASH_TIME_KEY) {
        countdownSeconds--;
        LogUtils.d(splashReqTimeKey, "===showTime===" + countdownSeconds);
        if (countdownSeconds < 0) {
          if (skipClicked) return;
          splashEventTracker.finishTrack("splash_show");
        } else {
          timingText.setText("\t" + countdownSeconds + "s");
          timingHandler.sendEmptyMessageDelayed(SPLASH_TIME_KEY, 1000);
        }
      }
    }
  };

  /**
   * Static, so a late response holds no reference to the activity. It writes a subset of the
   * forced-path fields and leaves tabStatus and the forced-upgrade flag unchanged.
   */
  private static class ConfigCallback extends ApiCallbackBase<ConfigBean> {
    @Override public void onSuccess(ConfigBean configModel) {
      AppPreferences.INSTANCE.setShowLoginPage(configModel.showLoginPage);
      AppPreferences.INSTANCE.setShowSkipLogin(configModel.showSkipLogin);
      AppPreferences.INSTANCE.setNeedContentLanguageSet(configModel.setContentLanguage);
      AppConfigManager.INSTANCE.applyConfig(configModel);

      AppPreferences.INSTANCE.setAccountKitPhoneMessage(configModel.getAccountKitPhoneMessage());
      AppPreferences.INSTANCE.setShowAllWays(configModel.showAllWays);
      AppPreferences.INSTANCE.setSupportLineLogin(configModel.isSupportLineLogin);
      AppPreferences.INSTANCE.setPhoneInputNotice(configModel.getPhoneInputNotice());
      AppPreferences.INSTANCE.setServerSms(configModel.serverSms);
    }

    @Override public void onError(String msg) {
      LogUtils.error(msg);
    }
  }
}
