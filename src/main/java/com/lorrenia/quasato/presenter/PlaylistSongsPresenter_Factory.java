/*
 * Assigns PlaylistSongsPresenter's api field from its provider, fetching a fresh value on every
 * injectMembers call. A null target throws NullPointerException.
 */
package com.lorrenia.quasato.presenter;

import com.lorrenia.quasato.api.QuasatoApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlaylistSongsPresenter_Factory implements MembersInjector<PlaylistSongsPresenter> {
  private final Provider<QuasatoApiClient> api;

  public PlaylistSongsPresenter_Factory(Provider<QuasatoApiClient> api) {
    // Only checked when assertions are enabled at run time.
    assert api != null;
    this.api = api;
  }

  @Override
  public void injectMembers(PlaylistSongsPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = api.get();
  }

  public static MembersInjector<PlaylistSongsPresenter> create(Provider<QuasatoApiClient> api) {
    return new PlaylistSongsPresenter_Factory(api);
  }
}
