/*
 * Dagger members injector that sets the api field of a SearchTagPresenter from a QuasatoApiClient
 * provider. It does this every time injectMembers is called.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ApiServiceInjector implements MembersInjector<SearchTagPresenter> {
  private final Provider<QuasatoApiClient> apiServiceProvider;

  public ApiServiceInjector(
      Provider<QuasatoApiClient> apiServiceProvider) {
    // The assert only runs when Java assertions are enabled.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SearchTagPresenter> create(
      Provider<QuasatoApiClient> apiServiceProvider) {
    return new ApiServiceInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SearchTagPresenter instance) {
    // A null instance is rejected with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on every injection; whether that gives a shared client depends on how it
    // is bound.
    instance.api = apiServiceProvider.get();
  }
}
