/*
 * Dagger members injector that copies a QuasatoApiClient from its provider into
 * SearchSongPresenter.api; create() is its factory.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchSongPresenterInjector implements MembersInjector<SearchSongPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;
  public SearchSongPresenterInjector(Provider<QuasatoApiClient> apiProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails in injectMembers.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }
  public static MembersInjector<SearchSongPresenter> create(
      Provider<QuasatoApiClient> apiProvider) {
    return new SearchSongPresenterInjector(apiProvider);
  }
  @Override
  public void injectMembers(SearchSongPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() on each injection, so the presenter holds whatever instance the provider's
    // scope gives.
    instance.api = apiProvider.get();
  }
}
