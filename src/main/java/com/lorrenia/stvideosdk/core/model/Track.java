/*
 * Plain holder for a media path, a label, an index and a count, and an optional Region; a null
 * region means there is none.
 */
package com.lorrenia.stvideosdk.core.model;

public class Track {
    private String path;
    private String label;
    private int index;
    private int count;

    private Region region;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * True once setRegion has been given a non-null Region; calling setRegion(null) clears it
     * again.
     */
    public boolean hasRegion() {
        return region != null;
    }
}
