package com.lorrenia.live.model;

/**
 * A tab of the gift panel: its title and the kind of gifts it lists (1 the gift shop's gifts).
 */
public class GiftTab {
    private final String title;
    private final int type;

    public GiftTab(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
