/*
 * Copies four views from a song row's layout into a LiveSongsHolder's fields by resource ID, then
 * clears those fields on unbind. The constructor throws if any ID is missing or has the wrong view
 * class. unbind may run only once, because a second call finds target null and throws.
 */
package com.lorrenia.ktvlib.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.MusicWaveBar;
import com.lorrenia.ktvlib.R;

public class MultiVoiceSongsAdapter$LiveSongsHolder_ViewBinding implements Unbinder {
  private MultiVoiceSongsAdapter.LiveSongsHolder target;

  public MultiVoiceSongsAdapter$LiveSongsHolder_ViewBinding(MultiVoiceSongsAdapter.LiveSongsHolder target,
      View source) {
    this.target = target;

    target.tvSongsTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongsTitle'", TextView.class);
    target.musicWaveBar = Utils.findRequiredViewAsType(source, R.id.iv_wavebar, "field 'musicWaveBar'", MusicWaveBar.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete_song, "field 'ivDelete'", ImageView.class);
    // rootView is looked up as a plain View with no class check, so any view type can serve as the
    // row root.
    target.rootView = Utils.findRequiredView(source, R.id.live_song_item_root, "field 'rootView'");
  }

  @Override
  public void unbind() {
    MultiVoiceSongsAdapter.LiveSongsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSongsTitle = null;
    target.musicWaveBar = null;
    target.ivDelete = null;
    target.rootView = null;
  }
}
