/*
 * Fills a UserChartActivity's eventBus and settings fields from two providers that the injector
 * keeps from construction. The untyped injectMembers entry casts its argument and passes it to
 * injectActivity, which takes one value from each provider on every call.
 */
package com.lorrenia.quasato.discover;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.common.AppSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserChartActivity_MembersInjector implements MembersInjector {

  private final Provider<RxBus> rxBusProvider;

  private final Provider<AppSettings> commonSourceProvider;

  public UserChartActivity_MembersInjector(
      Provider<RxBus> rxBusProvider, Provider<AppSettings> commonSourceProvider) {
    assert rxBusProvider != null;
    this.rxBusProvider = rxBusProvider;
    assert commonSourceProvider != null;
    this.commonSourceProvider = commonSourceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // Anything that is not a UserChartActivity fails here with a ClassCastException before any
    // field is set.
    injectActivity((UserChartActivity) instance);
  }

  public static MembersInjector<UserChartActivity> create(
      Provider<RxBus> rxBusProvider, Provider<AppSettings> commonSourceProvider) {
    return new UserChartActivity_MembersInjector(rxBusProvider, commonSourceProvider);
  }

  public void injectActivity(UserChartActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // eventBus is filled first, so a failing settings provider leaves the activity with only
    // eventBus set.
    instance.eventBus = rxBusProvider.get();
    instance.settings = commonSourceProvider.get();
  }
}
