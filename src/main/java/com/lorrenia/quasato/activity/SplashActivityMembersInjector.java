/*
 * Dagger members injector that sets SplashActivity's loginHelper field to an AppSettings from the
 * provider, and refuses a null activity with a NullPointerException.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.common.AppSettings;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SplashActivityMembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<AppSettings> commonProvider;

  public SplashActivityMembersInjector(Provider<AppSettings> commonProvider) {
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<AppSettings> commonProvider) {
    return new SplashActivityMembersInjector(commonProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
  if (instance == null) {
    throw new NullPointerException("Cannot inject members into a null reference");
  }
    // Each injectMembers call asks the provider again; the provider decides whether that gives a
    // new or a shared instance.
    instance.loginHelper = commonProvider.get();
  }
}
