package com.lorrenia.quasato.audio.parms.effect;

/**
 * The user's own reverb for the CUSTOM effect: how much reverb is mixed in (reverbWet) and how
 * large the room sounds (roomSize), each from 0 to 1.
 */
public class AECustomParam extends AEParam {

    private float reverbWet;
    private float roomSize;

    public float getReverbWet() {
        return reverbWet;
    }

    public void setReverbWet(float reverbWet) {
        this.reverbWet = reverbWet;
    }

    public float getRoomSize() {
        return roomSize;
    }

    public void setRoomSize(float roomSize) {
        this.roomSize = roomSize;
    }
}
