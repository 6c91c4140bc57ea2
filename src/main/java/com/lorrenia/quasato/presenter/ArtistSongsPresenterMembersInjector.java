/*
 * Dagger members injector that fills ArtistSongsPresenter3's package-private api field from
 * apiProvider, throwing for a null target.
 */
package com.lorrenia.quasato.presenter;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.lorrenia.quasato.api.QuasatoApiClient;

public final class ArtistSongsPresenterMembersInjector implements MembersInjector<ArtistSongsPresenter3> {
  private final Provider<QuasatoApiClient> apiProvider;

  public ArtistSongsPresenterMembersInjector(Provider<QuasatoApiClient> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<ArtistSongsPresenter3> create(Provider<QuasatoApiClient> apiProvider) {  
      return new ArtistSongsPresenterMembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(ArtistSongsPresenter3 instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls provider.get() again on every injectMembers call; whether that yields one shared
    // client depends on how the provider is scoped.
    instance.api = apiProvider.get();
  }
}
