package com.lorrenia.livelib.bean;

/** A title row of the live hall's list (the sections of the follow tab). */
public class LiveCommentTitleBean {
    private final String title;

    public LiveCommentTitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
