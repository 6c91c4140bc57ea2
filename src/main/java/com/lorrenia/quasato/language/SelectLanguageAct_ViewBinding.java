/*
 * Fills SelectLanguageAct's toolbar and recyclerView from the layout by id and clears them again
 * in unbind. The one-argument constructor searches the activity window, and the two-argument one
 * searches any given view. Each binding can be unbound only once.
 */
package com.lorrenia.quasato.language;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class SelectLanguageAct_ViewBinding implements Unbinder {
  private SelectLanguageAct target;

  public SelectLanguageAct_ViewBinding(SelectLanguageAct target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public SelectLanguageAct_ViewBinding(SelectLanguageAct target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_select_language_rv, "field 'recyclerView'", TypeRecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectLanguageAct target = this.target;
    // target is nulled below, so a second unbind lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
  }
}
