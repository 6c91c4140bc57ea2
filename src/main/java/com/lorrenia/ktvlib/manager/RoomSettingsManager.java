package com.lorrenia.ktvlib.manager;

import com.lorrenia.ktvlib.data.KtvRoomState;

/**
 * The settings of the room that the user is in, kept by the room's state (KtvRoomState.settingsManager)
 * for the room's page.
 */
public class RoomSettingsManager {
    private final KtvRoomState state;

    public RoomSettingsManager(KtvRoomState state) {
        this.state = state;
    }

    public KtvRoomState getState() {
        return state;
    }
}
