/*
 * Dagger members injector that sets SearchSuggestPresenter's package-private apiService field from
 * its provider on each injectMembers call.
 */
package com.lorrenia.quasato.search.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.lorrenia.quasato.api.QuasatoApiClient;

public final class SearchSuggestPresenter_MembersInjector implements MembersInjector<SearchSuggestPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;

  public SearchSuggestPresenter_MembersInjector(Provider<QuasatoApiClient> apiProvider) {
    // The assert runs only when assertions are enabled, so a null provider can pass here.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SearchSuggestPresenter> create(Provider<QuasatoApiClient> apiProvider) {
    return new SearchSuggestPresenter_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(SearchSuggestPresenter instance) {
    // A null presenter fails with an explicit message before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiProvider.get();
  }
}
