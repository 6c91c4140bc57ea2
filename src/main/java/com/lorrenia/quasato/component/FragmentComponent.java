/*
 * Connects the presenter classes and MySongsFragment to services held by an AppComponent. The
 * Builder stores the AppComponent. build() checks that it is present and passes it to the private
 * constructor. initialize() then wraps it in four small providers, one per service, and builds one
 * MembersInjector per target type from those providers. Each inject overload only forwards its
 * argument to the matching injector. The providers keep no instance of their own, so every get()
 * reads the service from the AppComponent again, and this component adds no caching or scoping.
 */
package com.lorrenia.quasato.component;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.MembersInjector;
import com.lorrenia.quasato.AppComponent;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.fragment.MySongsFragment;
import com.lorrenia.quasato.fragment.MySongsFragment_MembersInjector;
import com.lorrenia.quasato.presenter.ArtistListPresenter;
import com.lorrenia.quasato.presenter.ArtistListPresenterMembersInjector;
import com.lorrenia.quasato.presenter.ArtistRecommendPresenter;
import com.lorrenia.quasato.presenter.ArtistRecommendPresenterInjector;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter2;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter3;
import com.lorrenia.quasato.presenter.ArtistSongsPresenterInjector;
import com.lorrenia.quasato.presenter.ArtistSongsPresenterMembersInjector;
import com.lorrenia.quasato.presenter.PlaylistPresenter;
import com.lorrenia.quasato.presenter.PlaylistPresenter_Factory;
import com.lorrenia.quasato.presenter.PlaylistSongsPresenter;
import com.lorrenia.quasato.presenter.PlaylistSongsPresenter_Factory;
import com.lorrenia.quasato.presenter.SongChartPresenter;
import com.lorrenia.quasato.presenter.SongChartPresenterMembersInjector;
import com.lorrenia.quasato.presenter.SongListPresenter;
import com.lorrenia.quasato.presenter.SongListPresenter2;
import com.lorrenia.quasato.presenter.SongListPresenter_Factory;
import com.lorrenia.quasato.presenter.SongListPresenterInjector;
import com.lorrenia.quasato.presenter.SongPartyPresenter;
import com.lorrenia.quasato.presenter.SongPartyPresenterInjector;

public final class FragmentComponent implements FragmentInjector {
  /**
   * Providers and injectors are assigned once in initialize() and never reassigned afterwards; the
   * constructor always runs initialize(), so none of them is left null.
   */
  private javax.inject.Provider<QuasatoApiClient> apiProvider;
  private javax.inject.Provider<ConfigManager2> configProvider;
  private MembersInjector<ArtistRecommendPresenter> artistRecommendInjector;
  private MembersInjector<ArtistListPresenter> artistListInjector;
  private MembersInjector<ArtistSongsPresenter2> artistSongsInjector2;
  private MembersInjector<ArtistSongsPresenter3> artistSongsInjector3;
  private MembersInjector<SongPartyPresenter> songPartyInjector;
  private MembersInjector<SongChartPresenter> songChartInjector;
  private MembersInjector<PlaylistSongsPresenter> playlistSongsInjector;
  private javax.inject.Provider<AppSettings> commonProvider;
  private MembersInjector<SongListPresenter> songListInjector;
  private MembersInjector<PlaylistPresenter> playlistInjector;
  private MembersInjector<SongListPresenter2> songListInjector2;
  private javax.inject.Provider<EventLogger> eventLoggerProvider;
  private MembersInjector<MySongsFragment> mySongsInjector;
  /**
   * Only Builder.build() reaches this, and it has already rejected a missing AppComponent; the
   * assert is checked only when the JVM runs with assertions enabled.
   */
  private FragmentComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }
  public static Builder builder() {
    return new Builder();
  }
  /**
   * Order matters here: each provider is created before the injectors that take it, for example
   * commonProvider before songListInjector and eventLoggerProvider before mySongsInjector; moving
   * an injector above its provider would hand it null.
   */
  private void initialize(final Builder builder) {
    // Every presenter injector below receives this same apiProvider, so all of them reach the API
    // client through the same AppComponent call.
    this.apiProvider = new ApiProvider(builder.appComponent);
    this.configProvider = new ConfigProvider(builder.appComponent);
    // The artist recommendation injector is the only one that also receives the config manager
    // provider.
    this.artistRecommendInjector = ArtistRecommendPresenterInjector.create(apiProvider, configProvider);
    this.artistListInjector = ArtistListPresenterMembersInjector.create(apiProvider);
    this.artistSongsInjector2 = ArtistSongsPresenterInjector.create(apiProvider);
    this.artistSongsInjector3 = ArtistSongsPresenterMembersInjector.create(apiProvider);
    this.songPartyInjector = SongPartyPresenterInjector.create(apiProvider);
    this.songChartInjector = SongChartPresenterMembersInjector.create(apiProvider);
    this.playlistSongsInjector = PlaylistSongsPresenter_Factory.create(apiProvider);
    this.commonProvider = new CommonProvider(builder.appComponent);
    // The song list injector is the only one that also receives the settings provider.
    this.songListInjector = SongListPresenter_Factory.create(apiProvider, commonProvider);
    this.playlistInjector = PlaylistPresenter_Factory.create(apiProvider);
    this.songListInjector2 = SongListPresenterInjector.create(apiProvider);
    this.eventLoggerProvider = new EventLoggerProvider(builder.appComponent);
    // The fragment injector depends only on the event logger, not on the API client.
    this.mySongsInjector = MySongsFragment_MembersInjector.create(eventLoggerProvider);
  }
  /**
   * Each overload just delegates; Java picks the overload at compile time from the argument's
   * declared type, so each presenter class reaches only its own injector.
   */
  @Override
  public void inject(ArtistRecommendPresenter target) {
    artistRecommendInjector.injectMembers(target);
  }
  @Override
  public void inject(ArtistListPresenter target) {
    artistListInjector.injectMembers(target);
  }
  @Override
  public void inject(ArtistSongsPresenter2 target) {
    artistSongsInjector2.injectMembers(target);
  }
  @Override
  public void inject(ArtistSongsPresenter3 target) {
    artistSongsInjector3.injectMembers(target);
  }
  @Override
  public void inject(SongPartyPresenter target) {
    songPartyInjector.injectMembers(target);
  }
  @Override
  public void inject(SongChartPresenter target) {
    songChartInjector.injectMembers(target);
  }
  @Override
  public void inject(PlaylistSongsPresenter target) {
    playlistSongsInjector.injectMembers(target);
  }
  @Override
  public void inject(SongListPresenter target) {
    songListInjector.injectMembers(target);
  }
  @Override
  public void inject(PlaylistPresenter target) {
    playlistInjector.injectMembers(target);
  }
  @Override
  public void inject(SongListPresenter2 target) {
    songListInjector2.injectMembers(target);
  }
  @Override
  public void inject(MySongsFragment target) {
    mySongsInjector.injectMembers(target);
  }
  /**
   * Holds the single required dependency; a Builder can only be obtained through
   * FragmentComponent.builder() because its constructor is private.
   */
  public static final class Builder {
    private AppComponent appComponent;
    private Builder() {
    }
    /**
     * Throws IllegalStateException if appComponent(...) was never called; each call creates a new
     * component, so calling build() twice gives two components wired to the same AppComponent.
     */
    public FragmentInjector build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new FragmentComponent(this);
    }
    /**
     * Rejects null at once with NullPointerException instead of waiting for build(); a later call
     * replaces the earlier value.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = checkNotNull(appComponent);
      return this;
    }
  }
  /**
   * Adapts AppComponent.apiClient() to the Provider interface the injectors expect; it keeps no
   * copy, so every get() calls apiClient() again.
   */
  private static class ApiProvider implements javax.inject.Provider<QuasatoApiClient> {
    private final AppComponent appComponent;
    ApiProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }
    @Override
    public QuasatoApiClient get() {
      return provideApiService();
    }
    /**
     * If the AppComponent returns null, this throws NullPointerException with the given message,
     * so no target is handed a null client through this path.
     */
    public QuasatoApiClient provideApiService() {
      return checkNotNull(appComponent.apiClient(), "Cannot return null from a non-@Nullable component method");
    }
  }
  /**
   * Same pattern for the config manager: configManager() is read on each get() and a null result
   * is rejected.
   */
  private static class ConfigProvider implements javax.inject.Provider<ConfigManager2> {
    private final AppComponent appComponent;
    ConfigProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }
    @Override
    public ConfigManager2 get() {
      return provideConfigManager();
    }
    public ConfigManager2 provideConfigManager() {
      return checkNotNull(appComponent.configManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
  /**
   * Same pattern for AppSettings via appSettings(); only the song list injector uses it.
   */
  private static class CommonProvider implements javax.inject.Provider<AppSettings> {
    private final AppComponent appComponent;
    CommonProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }
    @Override
    public AppSettings get() {
      return provideCommonService();
    }
    public AppSettings provideCommonService() {
      return checkNotNull(appComponent.appSettings(), "Cannot return null from a non-@Nullable component method");
    }
  }
  /**
   * Same pattern for the event logger via eventLogger(); only the fragment injector uses it.
   */
  private static class EventLoggerProvider implements javax.inject.Provider<EventLogger> {
    private final AppComponent appComponent;
    EventLoggerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }
    @Override
    public EventLogger get() {
      return provideEventLogger();
    }
    public EventLogger provideEventLogger() {
      return checkNotNull(appComponent.eventLogger(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
