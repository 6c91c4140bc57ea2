package com.lorrenia.quasato.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.view.PlayStatusBar;

public class CollabJoinAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private CollabJoinAdapter.MyViewHolder target;

  public CollabJoinAdapter$MyViewHolder_ViewBinding(CollabJoinAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if its id is missing or the view has the wrong type. sing is
    // fetched as a plain View, so any view type is accepted there.
    target.image = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_name, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_author, "field 'author'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_detail, "field 'detail'", TextView.class);
    target.sing = Utils.findRequiredView(source, R.id.item_play_up_next_sing, "field 'sing'");
    target.musicWaveBarView = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_music_wave, "field 'musicWaveBarView'", PlayStatusBar.class);
    target.btn = Utils.findRequiredViewAsType(source, R.id.item_play_up_next_btn, "field 'btn'", TextView.class);
  }

  @Override
  public void unbind() {
    CollabJoinAdapter.MyViewHolder target = this.target;
    // unbind() works once; a second call throws. The target is cleared before the seven fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.author = null;
    target.detail = null;
    target.sing = null;
    target.musicWaveBarView = null;
    target.btn = null;
  }
}
