/*
 * Dagger members injector that fills the apiService field of a SearchTopicPresenter from a
 * QuasatoApiClient provider. SearchTopicPresenter's constructor relies on this, through its
 * component, before any request runs.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchTopicPresenterInjector implements MembersInjector<SearchTopicPresenter> {
  private final Provider<QuasatoApiClient> apiServiceProvider;

  public SearchTopicPresenterInjector(
      Provider<QuasatoApiClient> apiServiceProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SearchTopicPresenter> create(
      Provider<QuasatoApiClient> apiServiceProvider) {
    return new SearchTopicPresenterInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SearchTopicPresenter instance) {
    // A null instance is rejected with a NullPointerException rather than failing later.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each call yields a shared or a new client depends on the provider's binding.
    instance.apiService = apiServiceProvider.get();
  }
}
