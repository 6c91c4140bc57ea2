/*
 * Produces the room state by passing the activity from the activity provider into the module's
 * providePartyRoom. A null result throws NullPointerException with the message below instead of
 * reaching a fragment.
 */
package com.lorrenia.ktvlib.party.di;

import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.data.KtvRoomState;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PartyRoomFactory implements Factory<KtvRoomState> {
    private final PartyModule module;
    private final Provider<PartyActivity> activityProvider;

    public PartyRoomFactory(PartyModule module, Provider<PartyActivity> activityProvider) {
        assert module != null;
        this.module = module;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    @Override
    public KtvRoomState get() {
        // Nothing is cached: the activity is fetched and getSettings read again on each call.
        KtvRoomState partyRoom = module.providePartyRoom(activityProvider.get());
        return Preconditions.checkNotNull(partyRoom, "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<KtvRoomState> create(PartyModule module, Provider<PartyActivity> activityProvider) {
        return new PartyRoomFactory(module, activityProvider);
    }
}
