/*
 * Dagger members injector for MainActivity. It holds two providers, one for the API client and one
 * for AppSettings. Each injectMembers call fetches from both and writes apiClient first, then
 * appSettings. A null activity throws NullPointerException before either provider is called. The
 * static create method only wraps the constructor.
 */
package com.lorrenia.quasato.activity;

import dagger.MembersInjector;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<QuasatoApiClient> apiProvider;

  private final Provider<AppSettings> commonProvider;

  public MainActivity_MembersInjector(
      Provider<QuasatoApiClient> apiProvider, Provider<AppSettings> commonProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<QuasatoApiClient> apiProvider, Provider<AppSettings> commonProvider) {
    return new MainActivity_MembersInjector(apiProvider, commonProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiClient = apiProvider.get();
    instance.appSettings = commonProvider.get();
  }
}
