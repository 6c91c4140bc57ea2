/*
 * Implements Dagger's MembersInjector for MultipartFileUploader. It holds a provider of
 * QuasatoApiClient, and injectMembers sets the instance's apiClient field from it; a null instance
 * makes injectMembers throw NullPointerException.
 */
package com.lorrenia.quasato.publish.draft;

import com.lorrenia.quasato.api.QuasatoApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MultipartFileUploader_MembersInjector implements MembersInjector<MultipartFileUploader> {
  private final Provider<QuasatoApiClient> apiClientProvider;

  public MultipartFileUploader_MembersInjector(Provider<QuasatoApiClient> apiClientProvider) {  
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<MultipartFileUploader> create(Provider<QuasatoApiClient> apiClientProvider) {  
      return new MultipartFileUploader_MembersInjector(apiClientProvider);
  }

  @Override
  public void injectMembers(MultipartFileUploader instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() once per injection; whether the same client comes back each time depends on the
    // provider.
    instance.apiClient = apiClientProvider.get();
  }
}
