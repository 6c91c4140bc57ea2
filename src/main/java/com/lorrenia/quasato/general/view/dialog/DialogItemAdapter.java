/*
 * A ListAdapter for option dialogs that turns a list of DialogItems, or plain texts, into centred
 * TextView rows in one text colour. The text-only constructors make items with no icon and the
 * row's index as its action.
 */
package com.lorrenia.quasato.general.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrenia.quasato.general.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an option dialog: one text row per item, with its icon at the start.
 */
public class DialogItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<DialogItem> items;
    private final int textColor;

    public DialogItemAdapter(List<DialogItem> items, Context context) {
        this.context = context;
        // The list is kept as given, not copied; null becomes an empty list, so getCount gives 0.
        this.items = items != null ? items : new ArrayList<>();
        this.textColor = ContextCompat.getColor(context, R.color.general_dialog_item_text);
    }

    public DialogItemAdapter(String[] texts, Context context) {
        this(toItems(texts), context);
    }

    /**
     * The rows from a string array resource, in a colour resource.
     */
    public DialogItemAdapter(int textArrayRes, int colorRes, Context context) {
        this.context = context;
        this.items = toItems(context.getResources().getStringArray(textArrayRes));
        this.textColor = ContextCompat.getColor(context, colorRes);
    }

    private static List<DialogItem> toItems(String[] texts) {
        List<DialogItem> list = new ArrayList<>();
        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                // Icon 0 means no icon, and the action is the index, so a tap on the third text
                // carries action 2.
                list.add(new DialogItem(texts[i], 0, i));
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DialogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, and every property is set again each time, since it may
        // come from another row.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.general_dialog_item_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(textColor);
        DialogItem item = getItem(position);
        view.setText(item.text);
        // The icon goes at the start edge (left in left-to-right layouts); 0 clears any icon left
        // from a recycled row.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0);
        return view;
    }
}
