/*
 * Fills the two injected fields of ArtistRecommendPresenter from providers, as a dagger
 * MembersInjector. create is a static factory that calls the same constructor. Each injectMembers
 * call asks each provider for a value once, so whether instances are shared depends on the
 * providers.
 */
package com.lorrenia.quasato.presenter;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.config.ConfigManager2;

public final class ArtistRecommendPresenterInjector implements MembersInjector<ArtistRecommendPresenter> {
  private final Provider<QuasatoApiClient> apiProvider;
  private final Provider<ConfigManager2> repositoryProvider;

  public ArtistRecommendPresenterInjector(Provider<QuasatoApiClient> apiProvider, Provider<ConfigManager2> repositoryProvider) {  
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later at get.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ArtistRecommendPresenter> create(Provider<QuasatoApiClient> apiProvider, Provider<ConfigManager2> repositoryProvider) {  
      return new ArtistRecommendPresenterInjector(apiProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ArtistRecommendPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment works because the fields are package-private and this class is in the same
    // package.
    instance.api = apiProvider.get();
    instance.repository = repositoryProvider.get();
  }
}
