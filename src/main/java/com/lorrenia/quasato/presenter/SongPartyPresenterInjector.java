/*
 * Sets the injected API client field of SongPartyPresenter from a provider each time injectMembers
 * is called, and create is a static factory for the same constructor. A null instance raises
 * NullPointerException.
 */
package com.lorrenia.quasato.presenter;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.lorrenia.quasato.api.QuasatoApiClient;

public final class SongPartyPresenterInjector implements MembersInjector<SongPartyPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;

  public SongPartyPresenterInjector(Provider<QuasatoApiClient> apiProvider) {  
    // Checked only when JVM assertions are enabled.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SongPartyPresenter> create(Provider<QuasatoApiClient> apiProvider) {  
      return new SongPartyPresenterInjector(apiProvider);
  }

  @Override
  public void injectMembers(SongPartyPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
