package com.lorrenia.quasato.playdetail.adapter;

/**
 * A title row of the play detail list; LegoFactory compares it by its title.
 */
public class PlayDetailTitleComponent {
    public static class PlayDetailTitleItem {
        public String title;
    }
}
