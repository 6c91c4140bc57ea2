/*
 * Holds the collab flag and count that UpNextTitleViewBinder uses to choose the title text.
 */
package com.lorrenia.quasato.playdetail.adapter;

public class UpNextTitleItem {
    public int collabCount = 0;
    public boolean isCollab = false;
}
