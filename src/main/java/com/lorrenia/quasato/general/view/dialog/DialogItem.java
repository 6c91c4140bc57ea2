package com.lorrenia.quasato.general.view.dialog;

/**
 * A row of an option dialog: its text, an optional icon (0 for none) and the action it stands for.
 */
public class DialogItem {

    public final String text;
    public final int icon;
    public final int action;

    public DialogItem(String text, int icon, int action) {
        this.text = text;
        this.icon = icon;
        this.action = action;
    }
}
