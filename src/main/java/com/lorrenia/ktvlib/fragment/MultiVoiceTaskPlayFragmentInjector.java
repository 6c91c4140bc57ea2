/*
 * Dagger MembersInjector that sets MultiVoiceTaskPlayFragment.voiceHelper from a KtvRoomState
 * Provider. injectMembers goes through injectFragment, which throws NullPointerException for a
 * null fragment. The constructor's null check is an assert, so it runs only when assertions are
 * enabled.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.ktvlib.data.KtvRoomState;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MultiVoiceTaskPlayFragmentInjector implements MembersInjector<MultiVoiceTaskPlayFragment> {
  private final Provider<KtvRoomState>
      presenterProvider;

  public MultiVoiceTaskPlayFragmentInjector(Provider<KtvRoomState> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MultiVoiceTaskPlayFragment> create(Provider<KtvRoomState> presenterProvider) {
    return new MultiVoiceTaskPlayFragmentInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MultiVoiceTaskPlayFragment instance) {
    injectFragment(instance);
  }

  public void injectFragment(MultiVoiceTaskPlayFragment fragment) {
    if (fragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection; the provider's scope decides whether fragments share one
    // instance.
    fragment.voiceHelper = presenterProvider.get();
  }
}
