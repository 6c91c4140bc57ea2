/*
 * Two lookup tables from MusicPlayer.PlayMode ordinals to case numbers, both sized from values()
 * and filled once when the class loads. The first numbers normal, repeat and random as 1 to 3. The
 * second numbers repeat, random and normal as 1 to 3, so each table matches only a switch whose
 * cases follow its own order.
 */
package com.lorrenia.voicex.music;

// Maps play modes to switch branch numbers
public final class PlayModeMapping {
    public static final int[] $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode = new int[MusicPlayer.PlayMode.values().length];
    public static final int[] $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode$;

    static {
        $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode[MusicPlayer.PlayMode.PLAY_MODE_NORMAL.ordinal()] = 1;
        $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode[MusicPlayer.PlayMode.PLAY_MODE_REPEAT.ordinal()] = 2;
        $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode[MusicPlayer.PlayMode.PLAY_MODE_RANDOM.ordinal()] = 3;
        $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode$ = new int[MusicPlayer.PlayMode.values().length];
        $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode$[MusicPlayer.PlayMode.PLAY_MODE_REPEAT.ordinal()] = 1;
        $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode$[MusicPlayer.PlayMode.PLAY_MODE_RANDOM.ordinal()] = 2;
        $SwitchMap$com$lorrenia$voicex$music$MusicPlayer$PlayMode$[MusicPlayer.PlayMode.PLAY_MODE_NORMAL.ordinal()] = 3;
    }
}
