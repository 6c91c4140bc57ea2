/*
 * Fills TestActivity1's two injected fields. It keeps one provider per field, and injectMembers
 * asks each provider for a value and assigns it to apiClient and appSettings. create builds one
 * from the two providers. A null activity is rejected with a NullPointerException.
 */
package com.lorrenia.quasato.test;

import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TestActivity1_MembersInjector implements MembersInjector<TestActivity1> {
  private final Provider<QuasatoApiClient> apiClientProvider;

  /**
   * Supplies the appSettings field.
   */
  private final Provider<AppSettings> commonProvider;

  public TestActivity1_MembersInjector(
      Provider<QuasatoApiClient> apiClientProvider, Provider<AppSettings> commonProvider) {
    // Asserts only run when Java assertions are enabled; without them a null provider is stored
    // and fails only in injectMembers.
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<TestActivity1> create(
      Provider<QuasatoApiClient> apiClientProvider, Provider<AppSettings> commonProvider) {
    return new TestActivity1_MembersInjector(apiClientProvider, commonProvider);
  }

  @Override
  public void injectMembers(TestActivity1 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the providers again, so whether the activity gets a shared or a fresh
    // instance depends on the providers.
    instance.apiClient = apiClientProvider.get();
    instance.appSettings = commonProvider.get();
  }
}
