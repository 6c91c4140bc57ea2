/*
 * Hands a DiscoverFragment its RxBus: the object built by create keeps the provider, and each
 * injectMembers call takes one value from it and writes it into the fragment's rxBus field.
 */
package com.lorrenia.quasato.discover;

import com.lorrenia.framework.utils.rx.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverFragment_MembersInjector implements MembersInjector<DiscoverFragment> {

  private final Provider<RxBus> rxBusProvider;

  public DiscoverFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    // This check runs only when assertions are enabled; otherwise a null provider fails later,
    // inside injectMembers.
    assert rxBusProvider != null;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<DiscoverFragment> create(Provider<RxBus> rxBusProvider) {
    return new DiscoverFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(DiscoverFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.rxBus = rxBusProvider.get();
  }
}
