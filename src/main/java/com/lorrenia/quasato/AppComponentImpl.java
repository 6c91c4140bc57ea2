/*
 * Builds the app's object graph from one AppModule and hands it out through getters and inject
 * methods. Builder.build refuses to run without a module. initialize then wraps each module-backed
 * factory in DoubleCheck, so the first get() on a provider calls the module and every later get()
 * returns that cached instance for the life of this component. The MembersInjector fields are made
 * from those same providers, so an activity, fragment or service injected here sees the objects
 * the getters return. initialize must set the providers before the injectors, because each
 * injector captures the provider fields as they are when it is created.
 */
package com.lorrenia.quasato;

import android.content.Context;

import javax.inject.Provider;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.activity.AboutActivity;
import com.lorrenia.quasato.activity.ClearCacheActivity;
import com.lorrenia.quasato.activity.ClearCacheActivity_MembersInjector;
import com.lorrenia.quasato.activity.ClearRecordingCacheActivity;
import com.lorrenia.quasato.activity.ClearRecordingCacheActivity_MembersInjector;
import com.lorrenia.quasato.activity.SettingsActivity;
import com.lorrenia.quasato.activity.SettingsActivityMembersInjector;
import com.lorrenia.quasato.activity.SingSongDetailActivity;
import com.lorrenia.quasato.activity.SplashActivity;
import com.lorrenia.quasato.activity.SplashActivityMembersInjector;
import com.lorrenia.quasato.activity.WebViewActivity;
import com.lorrenia.quasato.activity.WebViewActivityMembersInjector;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.discover.DiscoverFragment;
import com.lorrenia.quasato.discover.DiscoverFragment_MembersInjector;
import com.lorrenia.quasato.discover.UserChartActivity;
import com.lorrenia.quasato.discover.UserChartActivity_MembersInjector;
import com.lorrenia.quasato.general.manager.GeneralManager;
import com.lorrenia.quasato.locker.LockerController;
import com.lorrenia.quasato.playdetail.GiftViewController;
import com.lorrenia.quasato.playdetail.GiftViewController_MembersInjector;
import com.lorrenia.quasato.profile.MeFragment;
import com.lorrenia.quasato.profile.OverviewFragment;
import com.lorrenia.quasato.profile.OverviewFragment_MembersInjector;
import com.lorrenia.quasato.profile.ProfileActivity;
import com.lorrenia.quasato.publish.draft.MultipartFileUploader;
import com.lorrenia.quasato.publish.draft.MultipartFileUploader_MembersInjector;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.quasato.publish.upload.BackgroundService_MembersInjector;
import com.lorrenia.quasato.test.TestActivity1;
import com.lorrenia.quasato.test.TestActivity1_MembersInjector;

public final class AppComponentImpl implements AppComponent {
  /**
   * Each Provider field holds a DoubleCheck wrapper around one AppModule-backed factory; nothing
   * is built until its first get().
   */
  private Provider<Context> contextProvider;

  private Provider<QuasatoApiClient> apiClientProvider;

  private Provider<AppSettings> commonProvider;

  private Provider<RxBus> rxBusProvider;

  private Provider<GeneralManager> generalManagerProvider;

  private Provider<ConfigManager2> configManagerProvider;

  private Provider<EventLogger> eventLoggerProvider;

  private Provider<LockerController> lockerControllerProvider;

  /**
   * Each MembersInjector field writes values from the providers into the fields of the object
   * passed to the matching inject method; types that need nothing use the no-op injector and have
   * no field here.
   */
  private MembersInjector<OverviewFragment> overviewFragmentInjector;

  private MembersInjector<SplashActivity> splashActivityInjector;

  private MembersInjector<SettingsActivity> settingsActivityInjector;

  private MembersInjector<ClearCacheActivity> clearCacheActivityInjector;

  private MembersInjector<WebViewActivity> webViewActivityInjector;

  private MembersInjector<BackgroundService> backgroundServiceInjector;

  private MembersInjector<MultipartFileUploader> multipartFileUploaderInjector;

  private MembersInjector<ClearRecordingCacheActivity> clearRecordingCacheActivityInjector;

  private MembersInjector<UserChartActivity> userChartActivityInjector;

  private MembersInjector<DiscoverFragment> discoverFragmentInjector;

  private MembersInjector<GiftViewController> giftViewControllerInjector;

  private MembersInjector<TestActivity1> testActivity1Injector;

  /**
   * Only Builder.build calls this, after checking that the module is set; the assert adds a check
   * only when assertions are enabled.
   */
  private AppComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a new Builder on each call, so builders share no state.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * The eight provider assignments come first: an injector created before its provider field was
   * set would capture null and fail on its first injection.
   */
  private void initialize(final Builder builder) {  
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));   
    // ApiComponentFactory returns a new QuasatoApiClient on every get(); the DoubleCheck wrapper
    // turns that into one client per component, so two calls to getApiClient() return the same
    // object.
    this.apiClientProvider = DoubleCheck.provider(ApiComponentFactory.create(builder.appModule));   
    // commonProvider feeds most of the injectors below, so they all share the one AppSettings it
    // caches.
    this.commonProvider = DoubleCheck.provider(CommonFactory.create(builder.appModule));     
    this.rxBusProvider = DoubleCheck.provider(UtilsFactory.create(builder.appModule));    
    this.generalManagerProvider = DoubleCheck.provider(GeneralFactory.create(builder.appModule));    
    this.configManagerProvider = DoubleCheck.provider(ServiceFactory.create(builder.appModule));   
    this.eventLoggerProvider = DoubleCheck.provider(ConfigFactory.create(builder.appModule));   
    this.lockerControllerProvider = DoubleCheck.provider(LockerFactory.create(builder.appModule));   
    // From here on each injector takes only the providers its target type needs; for example,
    // DiscoverFragment gets only the RxBus, while SettingsActivity gets AppSettings and the API
    // client.
    this.overviewFragmentInjector =
        OverviewFragment_MembersInjector.create(commonProvider);   
    this.splashActivityInjector = SplashActivityMembersInjector.create(commonProvider);   
    this.settingsActivityInjector =
        SettingsActivityMembersInjector.create(commonProvider, apiClientProvider);   
    this.clearCacheActivityInjector = ClearCacheActivity_MembersInjector.create(commonProvider);   
    this.webViewActivityInjector = WebViewActivityMembersInjector.create(commonProvider);   
    // BackgroundService and MultipartFileUploader receive the same QuasatoApiClient as the
    // getters, since all of them use apiClientProvider.
    this.backgroundServiceInjector =
        BackgroundService_MembersInjector.create(apiClientProvider, commonProvider);   
    this.multipartFileUploaderInjector =
        MultipartFileUploader_MembersInjector.create(apiClientProvider);   
    this.clearRecordingCacheActivityInjector =
        ClearRecordingCacheActivity_MembersInjector.create(commonProvider);   
    this.userChartActivityInjector =
        UserChartActivity_MembersInjector.create(rxBusProvider, commonProvider);   
    this.discoverFragmentInjector = DiscoverFragment_MembersInjector.create(rxBusProvider);   
    this.giftViewControllerInjector = GiftViewController_MembersInjector.create(apiClientProvider);   
    this.testActivity1Injector =
        TestActivity1_MembersInjector.create(apiClientProvider, commonProvider);  }

  @Override
  public Context getContext() {
    // Each getter delegates to its cached provider, so repeated calls return the same instance and
    // the module method runs at most once per component.
    return contextProvider.get();
  }

  @Override
  public QuasatoApiClient getApiClient() {
    return apiClientProvider.get();
  }

  @Override
  public AppSettings getAppSettings() {
    return commonProvider.get();
  }

  @Override
  public RxBus getRxBus() {
    return rxBusProvider.get();
  }

  @Override
  public GeneralManager getGeneralManager() {
    return generalManagerProvider.get();
  }

  @Override
  public ConfigManager2 getConfigManager() {
    return configManagerProvider.get();
  }

  @Override
  public EventLogger getEventLogger() {
    return eventLoggerProvider.get();
  }

  @Override
  public LockerController getLockerController() {
    return lockerControllerProvider.get();
  }

  @Override
  public void injectMeFragment(MeFragment fragment) {
    // The no-op injector sets nothing, so MeFragment receives no values from this component; the
    // same holds for SingSongDetailActivity, ProfileActivity and AboutActivity below.
    MembersInjectors.<MeFragment>noOp().injectMembers(fragment);
  }

  @Override
  public void injectOverviewFragment(OverviewFragment fragment) {
    overviewFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void injectSplashActivity(SplashActivity splashActivity) {
    splashActivityInjector.injectMembers(splashActivity);
  }

  @Override
  public void injectSettingsActivity(SettingsActivity settingsActivity) {
    settingsActivityInjector.injectMembers(settingsActivity);
  }

  @Override
  public void injectClearCacheActivity(ClearCacheActivity clearCacheActivity) {
    clearCacheActivityInjector.injectMembers(clearCacheActivity);
  }

  @Override
  public void injectWebViewActivity(WebViewActivity webViewActivity) {
    webViewActivityInjector.injectMembers(webViewActivity);
  }

  @Override
  public void injectSingSongDetailActivity(SingSongDetailActivity singSongDetailActivity) {
    MembersInjectors.<SingSongDetailActivity>noOp().injectMembers(singSongDetailActivity);
  }

  @Override
  public void injectProfileActivity(ProfileActivity profileActivity) {
    MembersInjectors.<ProfileActivity>noOp().injectMembers(profileActivity);
  }

  @Override
  public void injectBackgroundService(BackgroundService backgroundService) {
    backgroundServiceInjector.injectMembers(backgroundService);
  }

  @Override
  public void injectMultipartFileUploader(MultipartFileUploader multipartFileUploader) {
    multipartFileUploaderInjector.injectMembers(multipartFileUploader);
  }

  @Override
  public void injectAboutActivity(AboutActivity activity) {
    MembersInjectors.<AboutActivity>noOp().injectMembers(activity);
  }

  @Override
  public void injectClearRecordingCacheActivity(ClearRecordingCacheActivity activity) {
    clearRecordingCacheActivityInjector.injectMembers(activity);
  }

  @Override
  public void injectUserChartActivity(UserChartActivity userChartActivity) {
    userChartActivityInjector.injectMembers(userChartActivity);
  }

  @Override
  public void injectDiscoverFragment(DiscoverFragment discoverFragment) {
    discoverFragmentInjector.injectMembers(discoverFragment);
  }

  @Override
  public void injectGiftViewController(GiftViewController giftViewController) {
    giftViewControllerInjector.injectMembers(giftViewController);
  }

  @Override
  public void injectTestActivity1(TestActivity1 testActivity1) {
    testActivity1Injector.injectMembers(testActivity1);
  }

  public static final class Builder {
    /**
     * Stays null until appModule(...) is called, and build checks it.
     */
    private AppModule appModule;

    private Builder() {
    }

    public AppComponent build() {
      // Without a module no factory can be built, so build fails here with an
      // IllegalStateException naming AppModule rather than later with a NullPointerException.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null argument throws NullPointerException at once, so a null module is caught at the
      // call that passes it, not at build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
