package com.lorrenia.quasato.playdetail.adapter;

/**
 * A label of the play detail page; LegoFactory compares it by its label and whether it is selected.
 */
public class PlayDetailLabelComponent {
    public static class LabelModel {
        public String label;
        public boolean isSelected;
    }
}
