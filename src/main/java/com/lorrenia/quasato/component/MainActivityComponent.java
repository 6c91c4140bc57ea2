/*
 * Connects MainActivity to the API client and the app settings held by an AppComponent. The
 * Builder takes the AppComponent and build() refuses to continue without it. initialize() wraps it
 * in two providers and builds the single MainActivity injector from them, and inject() forwards
 * the activity to that injector. Neither provider caches a value, so each get() asks the
 * AppComponent again and fails with NullPointerException if it returns null.
 */
package com.lorrenia.quasato.component;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.MembersInjector;
import com.lorrenia.quasato.AppComponent;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.activity.MainActivity_MembersInjector;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;

public final class MainActivityComponent implements MainActivityInjector {
  private javax.inject.Provider<QuasatoApiClient> apiProvider;
  private javax.inject.Provider<AppSettings> commonProvider;
  private MembersInjector<MainActivity> activityInjector;
  /**
   * Private and reached only through build(), which has already checked appComponent; the assert
   * runs only with assertions enabled.
   */
  private MainActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }
  public static Builder builder() {
    return new Builder();
  }
  /**
   * Both providers must exist before MainActivity_MembersInjector.create is called, because it
   * receives them as arguments in API client, then settings order.
   */
  private void initialize(final Builder builder) {
    this.apiProvider = new ApiProvider(builder.appComponent);
    this.commonProvider = new CommonProvider(builder.appComponent);
    this.activityInjector = MainActivity_MembersInjector.create(apiProvider, commonProvider);
  }
  @Override
  public void inject(MainActivity activity) {
    activityInjector.injectMembers(activity);
  }
  public static final class Builder {
    private AppComponent appComponent;
    private Builder() {
    }
    /**
     * Throws IllegalStateException when appComponent(...) was never set; each call returns a fresh
     * component over the same AppComponent.
     */
    public MainActivityInjector build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new MainActivityComponent(this);
    }
    /**
     * Null is rejected here with NullPointerException, so build() only has to detect the case
     * where no value was ever set.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = checkNotNull(appComponent);
      return this;
    }
  }
  /**
   * Each get() calls apiClient() again and rejects a null result.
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
   * Each get() calls appSettings() again and rejects a null result.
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
}
