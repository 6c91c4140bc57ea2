/*
 * Carries a visibility flag and a count fixed at construction, plus a title that can be set
 * afterwards through its setter.
 */
package com.lorrenia.livelib.event;

public class LiveStatus {
    private int count;
    private boolean visible;
    private String title;

    public LiveStatus(boolean visible, int count) {
        this.visible = visible;
        this.count = count;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getCount() {
        return count;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
