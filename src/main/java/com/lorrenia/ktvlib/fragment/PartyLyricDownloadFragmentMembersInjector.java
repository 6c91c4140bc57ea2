/*
 * Supplies a PartyLyricDownloadFragment's songCache field with a KtvRoomState taken from the
 * provider; injectMembers casts its Object argument and hands it to injectFragment, which performs
 * the single assignment.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.ktvlib.data.KtvRoomState;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PartyLyricDownloadFragmentMembersInjector implements MembersInjector {
    private final Provider<KtvRoomState> provider;

    public PartyLyricDownloadFragmentMembersInjector(Provider<KtvRoomState> roomManagerProvider) {
        assert roomManagerProvider != null;
        this.provider = roomManagerProvider;
    }

    public static MembersInjector<PartyLyricDownloadFragment> create(Provider<KtvRoomState> roomManagerProvider) {
        return new PartyLyricDownloadFragmentMembersInjector(roomManagerProvider);
    }

    @Override
    public void injectMembers(Object instance) {
        injectFragment((PartyLyricDownloadFragment) instance);
    }

    public void injectFragment(PartyLyricDownloadFragment instance) {
        if (instance != null) {
            // get() runs on every injection, so whether two fragments share one KtvRoomState is
            // decided by the provider, not here.
            instance.songCache = this.provider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }
}
