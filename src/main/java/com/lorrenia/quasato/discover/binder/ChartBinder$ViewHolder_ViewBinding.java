/*
 * Connects a ChartBinder.ViewHolder to its layout. The constructor finds the title, summary,
 * action and sublist views in the root by id and stores them in the holder, and unbind nulls them
 * again. Each lookup is required and typed, so a missing id or a wrong view type throws.
 */
package com.lorrenia.quasato.discover.binder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ChartBinder$ViewHolder_ViewBinding implements Unbinder {
  private ChartBinder.ViewHolder target;

  public ChartBinder$ViewHolder_ViewBinding(ChartBinder.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'title'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.txt_summary, "field 'summary'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.btn_action, "field 'action'", TextView.class);
    target.sublist = Utils.findRequiredViewAsType(source, R.id.rcc_sublist, "field 'sublist'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChartBinder.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.summary = null;
    target.action = null;
    target.sublist = null;
  }
}
