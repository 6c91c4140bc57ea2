/*
 * Dagger members injector that assigns a QuasatoApiClient from its provider to
 * SearchUserPresenter.api; create() builds one.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchUserPresenterInjector implements MembersInjector<SearchUserPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;
  public SearchUserPresenterInjector(Provider<QuasatoApiClient> apiProvider) {
    // This assert runs only when assertions are enabled; without them a null provider fails later
    // in injectMembers.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }
  public static MembersInjector<SearchUserPresenter> create(
      Provider<QuasatoApiClient> apiProvider) {
    return new SearchUserPresenterInjector(apiProvider);
  }
  @Override
  public void injectMembers(SearchUserPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each injection, so scoping of the api instance is decided by the provider.
    instance.api = apiProvider.get();
  }
}
