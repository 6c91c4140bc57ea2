/*
 * Fills the two injected fields of a BackgroundService from their providers: apiService from the
 * QuasatoApiClient provider and uploadCache from the AppSettings one. create and the constructor
 * only keep the providers; nothing is fetched before injectMembers.
 */
package com.lorrenia.quasato.publish.upload;

import dagger.MembersInjector;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;

import javax.inject.Provider;

/**
 * The service's httpClient is built by the service itself (initHttpClient), so it is not
 * injected.
 */
public final class BackgroundService_MembersInjector implements MembersInjector<BackgroundService> {
  private final Provider<QuasatoApiClient> apiClientProvider;
  private final Provider<AppSettings> commonProvider;

  public BackgroundService_MembersInjector(
      Provider<QuasatoApiClient> apiClientProvider, Provider<AppSettings> commonProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider passes here
    // and fails later, in injectMembers.
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<BackgroundService> create(
      Provider<QuasatoApiClient> apiClientProvider, Provider<AppSettings> commonProvider) {
    return new BackgroundService_MembersInjector(apiClientProvider, commonProvider);
  }

  @Override
  public void injectMembers(BackgroundService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether instances are shared depends on the provider.
    instance.apiService = apiClientProvider.get();
    instance.uploadCache = commonProvider.get();
  }
}
