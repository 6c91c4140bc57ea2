/*
 * Injects PlaylistPresenter's api field from a provider. Each injectMembers call asks the provider
 * again, and a null target throws NullPointerException.
 */
package com.lorrenia.quasato.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlaylistPresenter_Factory implements MembersInjector<PlaylistPresenter> {
  private final Provider<QuasatoApiClient> api;

  public PlaylistPresenter_Factory(Provider<QuasatoApiClient> api) {
    // Checked only when the JVM runs with assertions enabled.
    assert api != null;
    this.api = api;
  }

  @Override
  public void injectMembers(PlaylistPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = api.get();
  }

  public static MembersInjector<PlaylistPresenter> create(Provider<QuasatoApiClient> api) {
    return new PlaylistPresenter_Factory(api);
  }
}
