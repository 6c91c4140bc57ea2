/*
 * Wraps an int state, and isPlaying is true only when that state equals 1.
 */
package com.lorrenia.quasato.player.event;

public class PlayFlag {
    private int state;

    public PlayFlag(int state) {
        this.state = state;
    }
    public boolean isPlaying(){
        return state ==1;
    }
}
