/*
 * Supplies the activity held by a PartyModule and refuses to return null, throwing
 * NullPointerException with the message below if the module holds none.
 */
package com.lorrenia.ktvlib.party.di;

import com.lorrenia.ktvlib.PartyActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PartyActivityFactory implements Factory<PartyActivity> {
    private final PartyModule module;

    public PartyActivityFactory(PartyModule module) {
        // Checked only when assertions are enabled; create passes the module through unchecked.
        assert module != null;
        this.module = module;
    }

    @Override
    public PartyActivity get() {
        PartyActivity partyActivity = module.getActivity();
        return Preconditions.checkNotNull(partyActivity, "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PartyActivity> create(PartyModule module) {
        return new PartyActivityFactory(module);
    }
}
