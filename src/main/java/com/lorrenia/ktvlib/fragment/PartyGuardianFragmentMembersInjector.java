/*
 * Dagger members injector for PartyGuardianFragment: create wraps a KtvRoomState provider, and
 * each injectMembers call sets the fragment's mRoomState to the result of provider.get().
 * Injecting into a null fragment throws NullPointerException.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.ktvlib.data.KtvRoomState;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PartyGuardianFragmentMembersInjector implements MembersInjector<PartyGuardianFragment>{
  private final Provider<KtvRoomState> providerProvider;

  public PartyGuardianFragmentMembersInjector(Provider<KtvRoomState> providerProvider) {  
    // The assert only checks when assertions are enabled; otherwise a null provider is stored and
    // fails later at get().
    assert providerProvider != null;
    this.providerProvider = providerProvider;
  }

  public static MembersInjector<PartyGuardianFragment> create(Provider<KtvRoomState> providerProvider) {  
      return new PartyGuardianFragmentMembersInjector(providerProvider);
  }

  @Override
  public void injectMembers(PartyGuardianFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mRoomState = providerProvider.get();
  }
}
