/*
 * Fills a LanguageHolder's textView and radioButton by id from its item view and clears both in
 * unbind. A missing or wrongly typed view makes the constructor throw.
 */
package com.lorrenia.quasato.language.holder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class LanguageHolder_ViewBinding implements Unbinder {
  private LanguageHolder target;

  public LanguageHolder_ViewBinding(LanguageHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.select_language_item_tv, "field 'textView'", TextView.class);
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.select_language_item_radio, "field 'radioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    LanguageHolder target = this.target;
    // target is nulled on the first call, so unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.radioButton = null;
  }
}
