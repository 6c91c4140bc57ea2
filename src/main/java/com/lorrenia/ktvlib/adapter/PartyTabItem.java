/*
 * Holds a tab's type code and display title, both fixed at construction; PartyTabsAdapter maps the
 * type to a page.
 */
package com.lorrenia.ktvlib.adapter;

class PartyTabItem {

    private int type;
    private String title;

    PartyTabItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType(){
        return type;
    }

    public String getTitle() {
        return title;
    }
}
