/*
 * Fills SongListPresenter's api and common fields from two providers. Each injectMembers call gets
 * new values from both providers, so the presenter receives whatever the providers supply at that
 * moment. A null target throws NullPointerException before any field is set.
 */
package com.lorrenia.quasato.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SongListPresenter_Factory implements MembersInjector<SongListPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;

  private final Provider<AppSettings> commonProvider;

  public SongListPresenter_Factory(
      Provider<QuasatoApiClient> apiProvider, Provider<AppSettings> commonProvider) {
    // These asserts run only when assertions are enabled.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  @Override
  public void injectMembers(SongListPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
    instance.common = commonProvider.get();
  }

  public static MembersInjector<SongListPresenter> create(
      Provider<QuasatoApiClient> apiProvider, Provider<AppSettings> commonProvider) {
    return new SongListPresenter_Factory(apiProvider, commonProvider);
  }
}
