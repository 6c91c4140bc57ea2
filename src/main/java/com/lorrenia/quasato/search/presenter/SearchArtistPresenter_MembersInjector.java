/*
 * Dagger members injector that sets SearchArtistPresenter's package-private apiService field,
 * calling the provider's get on each injectMembers call.
 */
package com.lorrenia.quasato.search.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.lorrenia.quasato.api.QuasatoApiClient;

public final class SearchArtistPresenter_MembersInjector implements MembersInjector<SearchArtistPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;

  public SearchArtistPresenter_MembersInjector(Provider<QuasatoApiClient> apiProvider) {
    // The assert runs only when assertions are enabled. Otherwise a null provider is accepted here
    // and fails at injectMembers.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SearchArtistPresenter> create(Provider<QuasatoApiClient> apiProvider) {
    return new SearchArtistPresenter_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(SearchArtistPresenter instance) {
    // A null presenter is rejected with an explicit message before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiProvider.get();
  }
}
