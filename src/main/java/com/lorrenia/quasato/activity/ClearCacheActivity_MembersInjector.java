/*
 * Dagger members injector for ClearCacheActivity. It holds one AppSettings provider and, on each
 * injectMembers call, asks that provider for an instance and stores it in the activity's
 * appSettings field. A null activity is rejected with NullPointerException before the provider is
 * touched.
 */
package com.lorrenia.quasato.activity;

import dagger.MembersInjector;

import com.lorrenia.quasato.common.AppSettings;

import javax.inject.Provider;

public final class ClearCacheActivity_MembersInjector
    implements MembersInjector<ClearCacheActivity> {
  private final Provider<AppSettings> commonProvider;

  public ClearCacheActivity_MembersInjector(Provider<AppSettings> commonProvider) {
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<ClearCacheActivity> create(Provider<AppSettings> commonProvider) {
    return new ClearCacheActivity_MembersInjector(commonProvider);
  }

  @Override
  public void injectMembers(ClearCacheActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appSettings = commonProvider.get();
  }
}
