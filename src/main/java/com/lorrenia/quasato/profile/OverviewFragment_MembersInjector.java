/*
 * Fills OverviewFragment's commonManager field with an AppSettings taken from the provider. create
 * builds the injector, and injectMembers fills one fragment each time it is called.
 */
package com.lorrenia.quasato.profile;

import dagger.MembersInjector;

import com.lorrenia.quasato.common.AppSettings;

import javax.inject.Provider;

public final class OverviewFragment_MembersInjector implements MembersInjector<OverviewFragment> {
  private final Provider<AppSettings> commonProvider;

  public OverviewFragment_MembersInjector(Provider<AppSettings> commonProvider) {
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<OverviewFragment> create(Provider<AppSettings> commonProvider) {
    return new OverviewFragment_MembersInjector(commonProvider);
  }

  @Override
  public void injectMembers(OverviewFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs on every injection, so whether fragments share one AppSettings depends on the
    // provider.
    instance.commonManager = commonProvider.get();
  }
}
