/*
 * Gives a PartySingFragment its presenter field from a KtvRoomState provider; create wraps the
 * provider, and injectMembers narrows the Object it receives to the fragment before injectFragment
 * assigns it.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.ktvlib.data.KtvRoomState;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PartySingFragmentMembersInjector implements MembersInjector {
    private final Provider<KtvRoomState> provider;

    public PartySingFragmentMembersInjector(Provider<KtvRoomState> roomManagerProvider) {
        assert roomManagerProvider != null;
        this.provider = roomManagerProvider;
    }

    public static MembersInjector<PartySingFragment> create(Provider<KtvRoomState> roomManagerProvider) {
        return new PartySingFragmentMembersInjector(roomManagerProvider);
    }

    @Override
    public void injectMembers(Object instance) {
        // A target of any other type throws ClassCastException; null passes the cast and is
        // rejected by injectFragment.
        injectFragment((PartySingFragment) instance);
    }

    public void injectFragment(PartySingFragment instance) {
        if (instance != null) {
            instance.presenter = this.provider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }
}
