/*
 * Dagger members injector that fills ArtistListPresenter's package-private api field from
 * apiProvider, throwing for a null target.
 */
package com.lorrenia.quasato.presenter;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.lorrenia.quasato.api.QuasatoApiClient;

public final class ArtistListPresenterMembersInjector implements MembersInjector<ArtistListPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;

  public ArtistListPresenterMembersInjector(Provider<QuasatoApiClient> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<ArtistListPresenter> create(Provider<QuasatoApiClient> apiProvider) {  
      return new ArtistListPresenterMembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(ArtistListPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls provider.get() again on every injectMembers call; whether that yields one shared
    // client depends on how the provider is scoped.
    instance.api = apiProvider.get();
  }
}
