/*
 * Fills a PartyInformationFragment's roomManager field with the KtvRoomState its provider hands
 * out; create builds the injector, and injectMembers casts its argument and delegates to
 * injectFragment, which does the assignment.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.ktvlib.data.KtvRoomState;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PartyInformationFragmentMembersInjector implements MembersInjector {
    private final Provider<KtvRoomState> provider;

    public PartyInformationFragmentMembersInjector(Provider<KtvRoomState> roomManagerProvider) {
        // The assert only runs when assertions are enabled, so otherwise a null provider slips
        // through and fails later at get().
        assert roomManagerProvider != null;
        this.provider = roomManagerProvider;
    }

    public static MembersInjector<PartyInformationFragment> create(Provider<KtvRoomState> roomManagerProvider) {
        return new PartyInformationFragmentMembersInjector(roomManagerProvider);
    }

    @Override
    public void injectMembers(Object instance) {
        injectFragment((PartyInformationFragment) instance);
    }

    public void injectFragment(PartyInformationFragment instance) {
        if (instance != null) {
            instance.roomManager = this.provider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }
}
