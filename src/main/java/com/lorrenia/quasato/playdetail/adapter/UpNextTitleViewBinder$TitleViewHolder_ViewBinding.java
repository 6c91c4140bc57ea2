/*
 * Attaches the title TextView to a TitleViewHolder, and throws if item_play_title_name is missing
 * or is not a TextView.
 */
package com.lorrenia.quasato.playdetail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class UpNextTitleViewBinder$TitleViewHolder_ViewBinding implements Unbinder {
   private UpNextTitleViewBinder.TitleViewHolder target;

   public UpNextTitleViewBinder$TitleViewHolder_ViewBinding(UpNextTitleViewBinder.TitleViewHolder target, View source) {
      this.target = target;
      target.title = Utils.findRequiredViewAsType(source, R.id.item_play_title_name, "field 'title'", TextView.class);
   }

   @Override
   public void unbind() {
      // A second call finds target already null and throws IllegalStateException instead of
      // clearing again.
      UpNextTitleViewBinder.TitleViewHolder target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.title = null;
      }
   }
}
