/*
 * Binds the two text views of a topic list row to SearchTopicAdapter.ViewHolder and later releases
 * them. The constructor looks up each view by id and fails if one is missing or has the wrong
 * type; unbind clears both fields and may be called only once.
 */
package com.lorrenia.quasato.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class SearchTopicAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchTopicAdapter.ViewHolder target;

  public SearchTopicAdapter$ViewHolder_ViewBinding(SearchTopicAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_topic_name, "field 'tvName'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_topic_posts, "field 'tvDes'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchTopicAdapter.ViewHolder target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvDes = null;
  }
}
