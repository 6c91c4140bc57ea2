/*
 * Connects SearchActivity and the search presenters to the API client, general manager and config
 * manager held by an AppComponent. The Builder captures the AppComponent and build() checks that
 * it is set. initialize() wraps it in three providers and builds one MembersInjector per target
 * type from them, and each inject overload forwards its argument to that injector. The providers
 * hold no instance, so every get() reads the AppComponent again and throws NullPointerException if
 * it returns null.
 */
package com.lorrenia.quasato.component;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.MembersInjector;
import com.lorrenia.quasato.AppComponent;
import com.lorrenia.quasato.activity.SearchActivity;
import com.lorrenia.quasato.activity.SearchActivityMembersInjector;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.general.manager.GeneralManager;
import com.lorrenia.quasato.search.presenter.ApiServiceInjector;
import com.lorrenia.quasato.search.presenter.SearchAllPresenter2;
import com.lorrenia.quasato.search.presenter.SearchAllPresenterInjector;
import com.lorrenia.quasato.search.presenter.SearchArtistPresenter;
import com.lorrenia.quasato.search.presenter.SearchArtistPresenter_MembersInjector;
import com.lorrenia.quasato.search.presenter.SearchFriendPresenter;
import com.lorrenia.quasato.search.presenter.SearchFriendPresenter_MembersInjector;
import com.lorrenia.quasato.search.presenter.SearchSongPresenter;
import com.lorrenia.quasato.search.presenter.SearchSongPresenterInjector;
import com.lorrenia.quasato.search.presenter.SearchSuggestPresenter;
import com.lorrenia.quasato.search.presenter.SearchSuggestPresenter_MembersInjector;
import com.lorrenia.quasato.search.presenter.SearchTagPresenter;
import com.lorrenia.quasato.search.presenter.SearchTopicPresenter;
import com.lorrenia.quasato.search.presenter.SearchTopicPresenterInjector;
import com.lorrenia.quasato.search.presenter.SearchUserPresenter;
import com.lorrenia.quasato.search.presenter.SearchUserPresenterInjector;

public final class SearchActivityComponent implements SearchActivityInjector {
  private javax.inject.Provider<QuasatoApiClient> apiProvider;
  private javax.inject.Provider<GeneralManager> generalProvider;
  private MembersInjector<SearchFriendPresenter> searchInjector;
  private MembersInjector<SearchAllPresenter2> searchAllInjector;
  private MembersInjector<SearchUserPresenter> searchUserInjector;
  private MembersInjector<SearchTopicPresenter> searchTopicInjector;
  private MembersInjector<SearchSuggestPresenter> searchSuggestInjector;
  private javax.inject.Provider<ConfigManager2> configProvider;
  private MembersInjector<SearchActivity> searchActivityInjector;
  private MembersInjector<SearchSongPresenter> searchSongInjector;
  private MembersInjector<SearchArtistPresenter> searchArtistInjector;
  private MembersInjector<SearchTagPresenter> searchTagInjector;
  /**
   * Only build() calls this, after checking appComponent; the assert runs only with assertions
   * enabled.
   */
  private SearchActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }
  public static Builder builder() {
    return new Builder();
  }
  /**
   * Providers are created before the injectors that take them: generalProvider before the friend
   * and all-results injectors, and configProvider before the activity injector; reversing that
   * order would pass null.
   */
  private void initialize(final Builder builder) {
    this.apiProvider = new ApiProvider(builder.appComponent);
    this.generalProvider = new GeneralProvider(builder.appComponent);
    // The friend and all-results presenters are the only ones that also need the general manager;
    // the two create calls take the providers in different argument orders, each matching its own
    // injector's signature.
    this.searchInjector = SearchFriendPresenter_MembersInjector.create(apiProvider, generalProvider);
    this.searchAllInjector = SearchAllPresenterInjector.create(generalProvider, apiProvider);
    this.searchUserInjector = SearchUserPresenterInjector.create(apiProvider);
    this.searchTopicInjector = SearchTopicPresenterInjector.create(apiProvider);
    this.searchSuggestInjector = SearchSuggestPresenter_MembersInjector.create(apiProvider);
    this.configProvider = new ConfigProvider(builder.appComponent);
    // The activity itself needs only the config manager, not the API client.
    this.searchActivityInjector = SearchActivityMembersInjector.create(configProvider);
    this.searchSongInjector = SearchSongPresenterInjector.create(apiProvider);
    this.searchArtistInjector = SearchArtistPresenter_MembersInjector.create(apiProvider);
    // The tag presenter's injector comes from ApiServiceInjector and needs only the API client.
    this.searchTagInjector = ApiServiceInjector.create(apiProvider);
  }
  /**
   * Each overload only delegates; the overload is chosen at compile time from the argument's
   * declared type.
   */
  @Override
  public void inject(SearchActivity activity) {
    searchActivityInjector.injectMembers(activity);
  }
  @Override
  public void inject(SearchArtistPresenter target) {
    searchArtistInjector.injectMembers(target);
  }
  @Override
  public void inject(SearchFriendPresenter target) {
    searchInjector.injectMembers(target);
  }
  @Override
  public void inject(SearchSuggestPresenter target) {
    searchSuggestInjector.injectMembers(target);
  }
  @Override
  public void inject(SearchAllPresenter2 target) {
    searchAllInjector.injectMembers(target);
  }
  @Override
  public void inject(SearchUserPresenter target) {
    searchUserInjector.injectMembers(target);
  }
  @Override
  public void inject(SearchSongPresenter target) {
    searchSongInjector.injectMembers(target);
  }
  @Override
  public void inject(SearchTagPresenter target) {
    searchTagInjector.injectMembers(target);
  }
  @Override
  public void inject(SearchTopicPresenter target) {
    searchTopicInjector.injectMembers(target);
  }
  /**
   * Obtainable only through builder(); it holds the one required dependency.
   */
  public static final class Builder {
    private AppComponent appComponent;
    private Builder() {
    }
    /**
     * Throws IllegalStateException if appComponent(...) was never called; every call builds a
     * separate component.
     */
    public SearchActivityInjector build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new SearchActivityComponent(this);
    }
    /**
     * Rejects null immediately with NullPointerException; a later call overwrites the earlier
     * value.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = checkNotNull(appComponent);
      return this;
    }
  }
  /**
   * Reads apiClient() again on each get() and rejects null.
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
    public QuasatoApiClient provideApiService() {
      return checkNotNull(appComponent.apiClient(), "Cannot return null from a non-@Nullable component method");
    }
  }
  /**
   * Reads configManager() again on each get(); only the activity injector uses it.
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
   * Reads generalManager() again on each get(); only the friend and all-results injectors use it.
   */
  private static class GeneralProvider implements javax.inject.Provider<GeneralManager> {
    private final AppComponent appComponent;
    GeneralProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }
    @Override
    public GeneralManager get() {
      return provideGeneralManager();
    }
    public GeneralManager provideGeneralManager() {
      return checkNotNull(appComponent.generalManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
