/*
 * Connects PartySingFragment to its inflated view. The constructor looks up seven required views:
 * both lyric views, the duration text, the chorus tips layout, the cover, the gift challenge
 * progress and the singer PK layout. It stores them in the fragment's fields. It also attaches
 * debounced click listeners for the root, the finish button and the chorus tips close icon, each
 * forwarding to a fragment method. unbind reverses every assignment and listener, and a second
 * call throws.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.element.PartyGiftChallengeProgressElement;
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView;
import com.lorrenia.quasato.general.recorder.ui.lyric.RecordLyricView;
import com.lorrenia.quasato.online.view.SingerPKLayout;

public class PartySingFragment_ViewBinding implements Unbinder {
  private PartySingFragment target;

  private View rootView;

  private View finishView;

  private View closeTipsView;

  public PartySingFragment_ViewBinding(final PartySingFragment target, View source) {
    this.target = target;

    // Each required lookup throws with the quoted field name when the id is absent or the view has
    // another type, so every one of these views must exist in the layout.
    target.lyricView = Utils.findRequiredViewAsType(source, R.id.lyric_view, "field 'lyricView'", RecordLyricView.class);
    target.singleLyricView = Utils.findRequiredViewAsType(source, R.id.lyric_view_single, "field 'singleLyricView'", PlayLyricView.class);
    target.singDurationTextView = Utils.findRequiredViewAsType(source, R.id.sing_duration, "field 'singDurationTextView'", TextView.class);
    target.chorusTipsLayout = Utils.findRequiredViewAsType(source, R.id.party_sing_chorus_tips_ly, "field 'chorusTipsLayout'", LinearLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.lytGiftChallengeProgress = Utils.findRequiredViewAsType(source, R.id.party_lyt_challenge_progress, "field 'lytGiftChallengeProgress'", PartyGiftChallengeProgressElement.class);
    target.singerPKLayout = Utils.findRequiredViewAsType(source, R.id.chorus_singer_pk, "field 'singerPKLayout'", SingerPKLayout.class);
    // One local is reused for each clickable view, while the fields keep each view so unbind can
    // detach its listener later.
    View view;
    view = Utils.findRequiredView(source, R.id.root_view, "method 'clickRootView'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRootView(p0);
      }
    });
    // finishSing takes no arguments, so the clicked view p0 is dropped before the call.
    view = Utils.findRequiredView(source, R.id.sing_finish, "method 'finishSing'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishSing();
      }
    });
    // The close icon's tap calls closeChorusTips, which hides nothing by itself here; what it does
    // with chorusTipsLayout is up to the fragment.
    view = Utils.findRequiredView(source, R.id.party_sing_chorus_tips_img_close, "method 'closeChorusTips'");
    closeTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeChorusTips();
      }
    });
  }

  @Override
  public void unbind() {
    PartySingFragment target = this.target;
    // Nulling target before the cleanup means any later unbind call hits this check rather than
    // the null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resetting the fragment's view fields stops it from holding the destroyed view hierarchy
    // after unbinding.
    target.lyricView = null;
    target.singleLyricView = null;
    target.singDurationTextView = null;
    target.chorusTipsLayout = null;
    target.cover = null;
    target.lytGiftChallengeProgress = null;
    target.singerPKLayout = null;

    // Listeners are cleared before the references are dropped, so the views no longer call into a
    // fragment that has been unbound.
    rootView.setOnClickListener(null);
    rootView = null;
    finishView.setOnClickListener(null);
    finishView = null;
    closeTipsView.setOnClickListener(null);
    closeTipsView = null;
  }
}
