/*
 * Holds one language row's name text and radio button, which ButterKnife fills from the item view
 * in the constructor. It also holds the LanguageItem that LanguageAdapter last bound to it, which
 * the click handling reads.
 */
package com.lorrenia.quasato.language.holder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.language.model.LanguageItem;

public class LanguageHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.select_language_item_tv)
    public TextView textView;

    @BindView(R.id.select_language_item_radio)
    public RadioButton radioButton;

    public LanguageItem item;

    public LanguageHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
