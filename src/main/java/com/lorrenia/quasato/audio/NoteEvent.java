package com.lorrenia.quasato.audio;

import java.util.List;

/**
 * One sung sentence for pitch correction: its start and end (ms) and its tuning constants.
 */
public class NoteEvent {

    private final int start;
    private final int end;
    private final List<Integer> constants;

    public NoteEvent(int start, int end, List<Integer> constants) {
        this.start = start;
        this.end = end;
        this.constants = constants;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public List<Integer> getConstants() {
        return constants;
    }
}
