/*
 * Injects the KtvRoomState from its provider into a PartySingerQueueFragment's roomManager field;
 * the static create factory builds the injector, and injectMembers forwards to the typed
 * injectFragment.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.ktvlib.data.KtvRoomState;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PartySingerQueueFragmentMembersInjector implements MembersInjector {
    private final Provider<KtvRoomState> provider;

    public PartySingerQueueFragmentMembersInjector(Provider<KtvRoomState> roomManagerProvider) {
        assert roomManagerProvider != null;
        this.provider = roomManagerProvider;
    }

    public static MembersInjector<PartySingerQueueFragment> create(Provider<KtvRoomState> roomManagerProvider) {
        return new PartySingerQueueFragmentMembersInjector(roomManagerProvider);
    }

    @Override
    public void injectMembers(Object instance) {
        injectFragment((PartySingerQueueFragment) instance);
    }

    public void injectFragment(PartySingerQueueFragment instance) {
        // The null check comes first, so the provider is never asked for a value that would have
        // nowhere to go; null ends in NullPointerException.
        if (instance != null) {
            instance.roomManager = this.provider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }
}
