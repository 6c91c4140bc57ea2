/*
 * Holds the party activity and derives the room state from an activity's settings; the factories
 * call these methods anew on each request.
 */
package com.lorrenia.ktvlib.party.di;

import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.data.KtvRoomState;

public class PartyModule {
    private PartyActivity activity;

    public PartyModule(PartyActivity activity) {
        this.activity = activity;
    }

    public PartyActivity getActivity() {
        return activity;
    }

    public KtvRoomState providePartyRoom(PartyActivity activity) {
        return activity.getSettings();
    }
}
