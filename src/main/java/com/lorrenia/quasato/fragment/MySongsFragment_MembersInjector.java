/*
 * Fills MySongsFragment's package-private analytics field from a Dagger Provider of EventLogger.
 * create wraps the provider, and injectMembers reads it each time it is called.
 */
package com.lorrenia.quasato.fragment;

import dagger.MembersInjector;

import com.lorrenia.quasato.analytics.EventLogger;

import javax.inject.Provider;

public final class MySongsFragment_MembersInjector
    implements MembersInjector<MySongsFragment> {
  private final Provider<EventLogger> analyticsProvider;

  public MySongsFragment_MembersInjector(Provider<EventLogger> analyticsProvider) {
    // The assert only takes effect when Java assertions are enabled.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<MySongsFragment> create(Provider<EventLogger> analyticsProvider) {
    return new MySongsFragment_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(MySongsFragment instance) {
    // A null target fails with an explicit NullPointerException instead of failing on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
  }
}
