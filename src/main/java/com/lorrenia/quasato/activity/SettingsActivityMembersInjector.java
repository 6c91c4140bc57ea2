/*
 * Dagger members injector for SettingsActivity. injectMembers rejects a null activity, then
 * assigns prefs and cachePrefs from the AppSettings provider and accountApi from the
 * QuasatoApiClient provider.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsActivityMembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<AppSettings> commonProvider;

  private final Provider<QuasatoApiClient> apiProvider;

  public SettingsActivityMembersInjector(Provider<AppSettings> commonProvider,
      Provider<QuasatoApiClient> apiProvider) {
    // These checks run only with assertions enabled; without them a null provider passes through.
    assert commonProvider != null;
    this.commonProvider = commonProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SettingsActivity> create(Provider<AppSettings> commonProvider,
      Provider<QuasatoApiClient> apiProvider) {
    return new SettingsActivityMembersInjector(commonProvider, apiProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
  if (instance == null) {
    throw new NullPointerException("Cannot inject members into a null reference");
  }
    // prefs and cachePrefs each call get() separately, so whether they hold the same AppSettings
    // instance depends on how commonProvider is scoped.
    instance.prefs = commonProvider.get();
    instance.accountApi = apiProvider.get();
    instance.cachePrefs = commonProvider.get();
  }
}
