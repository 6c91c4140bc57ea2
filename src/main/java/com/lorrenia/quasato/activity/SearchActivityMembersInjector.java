/*
 * Dagger members injector that fills SearchActivity's configManager field from a ConfigManager2
 * provider. create builds it, and injectMembers must get a non-null activity before configManager
 * is read.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.config.ConfigManager2;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchActivityMembersInjector implements MembersInjector<SearchActivity> {
  private final Provider<ConfigManager2> provider;

  public SearchActivityMembersInjector(Provider<ConfigManager2> provider) {
    // This check runs only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later at get().
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<SearchActivity> create(Provider<ConfigManager2> provider) {
    return new SearchActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
  if (instance == null) {
    throw new NullPointerException("Cannot inject members into a null reference");
  }
    instance.configManager = provider.get();
  }
}
