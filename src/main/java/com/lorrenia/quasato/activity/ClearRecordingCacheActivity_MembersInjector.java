/*
 * Dagger members injector for ClearRecordingCacheActivity. It keeps a single AppSettings provider
 * and fetches from it on every injectMembers call, writing the result into the activity's
 * appSettings field. Passing a null activity throws NullPointerException before the provider is
 * used.
 */
package com.lorrenia.quasato.activity;

import dagger.MembersInjector;

import com.lorrenia.quasato.common.AppSettings;

import javax.inject.Provider;

public final class ClearRecordingCacheActivity_MembersInjector
    implements MembersInjector<ClearRecordingCacheActivity> {
  private final Provider<AppSettings> commonProvider;

  public ClearRecordingCacheActivity_MembersInjector(Provider<AppSettings> commonProvider) {
    assert commonProvider != null;
    this.commonProvider = commonProvider;
  }

  public static MembersInjector<ClearRecordingCacheActivity> create(
      Provider<AppSettings> commonProvider) {
    return new ClearRecordingCacheActivity_MembersInjector(commonProvider);
  }

  @Override
  public void injectMembers(ClearRecordingCacheActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appSettings = commonProvider.get();
  }
}
