package com.lorrenia.recorder.recorderlib.ui.intonation;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of a song for the pitch view (IntonationSurfaceView): the blocks to sing, in the order
 * of their start, the other singer's blocks of a duet (none unless set), and the pitch range that
 * the view spans, in the notes' own unit (cents).
 */
public class IntonationData {
    private int maxNote;
    private int minNote;
    private List<IntonationBlock> blocks = new ArrayList<>();
    private List<IntonationBlock> secondaryBlocks;
    private List<IntonationBlock> outBlocks;

    public void setMaxNote(int maxNote) {
        this.maxNote = maxNote;
    }

    public void setMinNote(int minNote) {
        this.minNote = minNote;
    }

    public int getMinNote() {
        return minNote;
    }

    /** The lowest pitch that the view shows. */
    public int getMinCents() {
        return minNote;
    }

    /** The highest pitch that the view shows. */
    public int getMaxCents() {
        return maxNote;
    }

    /** A null list is kept as an empty one. */
    public void setBlocks(List<IntonationBlock> blocks) {
        this.blocks = blocks == null ? new ArrayList<>() : blocks;
    }

    public List<IntonationBlock> getBlocks() {
        return blocks;
    }

    public List<IntonationBlock> getSecondaryBlocks() {
        return secondaryBlocks;
    }

    /** The blocks sung in the take (the repair page's own line), drawn beside the song's. */
    public void setSecondaryBlocks(List<IntonationBlock> secondaryBlocks) {
        this.secondaryBlocks = secondaryBlocks;
    }

    /** The take's blocks as the repair makes them. */
    public void setOutLines(List<IntonationBlock> outBlocks) {
        this.outBlocks = outBlocks;
    }
}
