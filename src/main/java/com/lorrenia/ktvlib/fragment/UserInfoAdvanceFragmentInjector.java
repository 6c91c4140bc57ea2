/*
 * Dagger MembersInjector that sets UserInfoAdvanceFragment.roomManager from a KtvRoomState
 * Provider. injectMembers goes through injectFragment, which throws NullPointerException for a
 * null fragment. The constructor's null check is an assert, so it runs only when assertions are
 * enabled.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.ktvlib.data.KtvRoomState;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UserInfoAdvanceFragmentInjector implements MembersInjector<UserInfoAdvanceFragment> {
  private final Provider<KtvRoomState>
      presenterProvider;

  public UserInfoAdvanceFragmentInjector(Provider<KtvRoomState> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<UserInfoAdvanceFragment> create(Provider<KtvRoomState> presenterProvider) {
    return new UserInfoAdvanceFragmentInjector(presenterProvider);
  }

  @Override
  public void injectMembers(UserInfoAdvanceFragment instance) {
    injectFragment(instance);
  }

  public void injectFragment(UserInfoAdvanceFragment fragment) {
    if (fragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection; the provider's scope decides whether fragments share one
    // instance.
    fragment.roomManager = presenterProvider.get();
  }
}
