/*
 * Dagger members injector that sets SearchFriendPresenter's apiService and historyManager fields,
 * calling each provider's get once per injectMembers call.
 */
package com.lorrenia.quasato.search.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.general.manager.GeneralManager;

public final class SearchFriendPresenter_MembersInjector implements MembersInjector<SearchFriendPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;

  /**
   * Supplies the GeneralManager instance that becomes the presenter's historyManager.
   */
  private final Provider<GeneralManager> userManagerProvider;

  public SearchFriendPresenter_MembersInjector(Provider<QuasatoApiClient> apiProvider, Provider<GeneralManager> userManagerProvider) {
    // These asserts run only when assertions are enabled, so a null provider can pass here and
    // fail at injection.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<SearchFriendPresenter> create(Provider<QuasatoApiClient> apiProvider, Provider<GeneralManager> userManagerProvider) {
    return new SearchFriendPresenter_MembersInjector(apiProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(SearchFriendPresenter instance) {
    // A null presenter is rejected with an explicit message before either provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiProvider.get();
    instance.historyManager = userManagerProvider.get();
  }
}
