/*
 * Supplies GiftViewController's apiClient from a QuasatoApiClient provider. injectMembers takes
 * the client from the provider on each call and writes the public field. It throws
 * NullPointerException for a null instance.
 */
package com.lorrenia.quasato.playdetail;

import dagger.MembersInjector;

import com.lorrenia.quasato.api.QuasatoApiClient;

import javax.inject.Provider;

public final class GiftViewController_MembersInjector implements MembersInjector<GiftViewController> {
  private final Provider<QuasatoApiClient> apiClientProvider;

  public GiftViewController_MembersInjector(Provider<QuasatoApiClient> apiClientProvider) {
    // The assert is checked only when the JVM has assertions enabled.
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<GiftViewController> create(Provider<QuasatoApiClient> apiClientProvider) {
    return new GiftViewController_MembersInjector(apiClientProvider);
  }

  @Override
  public void injectMembers(GiftViewController instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiClient = apiClientProvider.get();
  }
}
