/*
 * Dagger members injector for SearchAllPresenter2: create() wraps two providers, and injectMembers
 * copies a GeneralManager and a QuasatoApiClient from them into the presenter's package-private
 * fields.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.general.manager.GeneralManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchAllPresenterInjector implements MembersInjector<SearchAllPresenter2> {
  private final Provider<GeneralManager> historyManagerProvider;
  private final Provider<QuasatoApiClient> apiProvider;
  public SearchAllPresenterInjector(
      Provider<GeneralManager> historyManagerProvider,
      Provider<QuasatoApiClient> apiProvider) {
    // The asserts run only when assertions are enabled; without them a null provider is stored and
    // fails later in injectMembers.
    assert historyManagerProvider != null;
    this.historyManagerProvider = historyManagerProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }
  public static MembersInjector<SearchAllPresenter2> create(
      Provider<GeneralManager> historyManagerProvider,
      Provider<QuasatoApiClient> apiProvider) {
    return new SearchAllPresenterInjector(historyManagerProvider, apiProvider);
  }
  @Override
  public void injectMembers(SearchAllPresenter2 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() on both providers, so the presenter receives whatever instance
    // the provider's scope returns at that moment.
    instance.historyManager = historyManagerProvider.get();
    instance.api = apiProvider.get();
  }
}
