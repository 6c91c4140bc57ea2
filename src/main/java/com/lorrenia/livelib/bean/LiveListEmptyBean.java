package com.lorrenia.livelib.bean;

/** The live hall's row that says a section has no lives, with its text. */
public class LiveListEmptyBean {
    private final String emptyTitle;

    public LiveListEmptyBean(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    public String getEmptyTitle() {
        return emptyTitle;
    }
}
