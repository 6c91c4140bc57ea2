/*
 * Butter Knife binding for TrimmerActivity: the constructors find the trimmer view, toolbar and
 * next button by id under the given root, the window's decor view by default, and assign them to
 * the activity's fields, throwing if one is missing or of the wrong type; unbind clears those
 * fields.
 */
package com.quasato.lorrenia.capturelib.trimmer;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quasato.lorrenia.capturelib.R;

public class TrimmerActivity_ViewBinding implements Unbinder {
  private TrimmerActivity target;

  public TrimmerActivity_ViewBinding(TrimmerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrimmerActivity_ViewBinding(TrimmerActivity target, View source) {
    this.target = target;

    target.trimmerView = Utils.findRequiredViewAsType(source, R.id.trimmer_view, "field 'trimmerView'", VideoTrimmerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", TextView.class);
  }

  @Override
  public void unbind() {
    TrimmerActivity target = this.target;
    // A second unbind throws, because the first one clears the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trimmerView = null;
    target.toolbar = null;
    target.btnNext = null;
  }
}
