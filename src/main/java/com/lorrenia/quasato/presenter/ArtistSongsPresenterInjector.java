/*
 * Sets the injected API client field of ArtistSongsPresenter2 from a provider each time
 * injectMembers is called, and create is a static factory for the same constructor. A null
 * instance raises NullPointerException.
 */
package com.lorrenia.quasato.presenter;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.lorrenia.quasato.api.QuasatoApiClient;

public final class ArtistSongsPresenterInjector implements MembersInjector<ArtistSongsPresenter2> {
  private final Provider<QuasatoApiClient> apiProvider;

  public ArtistSongsPresenterInjector(Provider<QuasatoApiClient> apiProvider) {  
    // Checked only when JVM assertions are enabled.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<ArtistSongsPresenter2> create(Provider<QuasatoApiClient> apiProvider) {  
      return new ArtistSongsPresenterInjector(apiProvider);
  }

  @Override
  public void injectMembers(ArtistSongsPresenter2 instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }
}
