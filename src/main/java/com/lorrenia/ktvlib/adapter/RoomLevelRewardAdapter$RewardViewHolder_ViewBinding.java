/*
 * Finds the five views of a level-reward row by resource ID and stores them in a
 * RoomLevelRewardAdapter.RewardViewHolder, then clears them on unbind. Each lookup checks that the
 * ID exists and that the view has the expected class, and throws otherwise. unbind throws
 * IllegalStateException when called a second time.
 */
package com.lorrenia.ktvlib.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;

public class RoomLevelRewardAdapter$RewardViewHolder_ViewBinding implements Unbinder {
  private RoomLevelRewardAdapter.RewardViewHolder target;

  public RoomLevelRewardAdapter$RewardViewHolder_ViewBinding(RoomLevelRewardAdapter.RewardViewHolder target,
      View source) {
    this.target = target;

    target.divider = Utils.findRequiredViewAsType(source, R.id.txv_divider, "field 'divider'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.igv_level_reward_icon, "field 'icon'", ImageView.class);
    target.rewardContent = Utils.findRequiredViewAsType(source, R.id.txv_level_reward_content, "field 'rewardContent'", TextView.class);
    target.rewardExpectedLayout = Utils.findRequiredViewAsType(source, R.id.llyt_level_reward_expected, "field 'rewardExpectedLayout'", LinearLayout.class);
    target.rewardExpectedContent = Utils.findRequiredViewAsType(source, R.id.txv_level_reward_expected, "field 'rewardExpectedContent'", TextView.class);
  }

  @Override
  public void unbind() {
    RoomLevelRewardAdapter.RewardViewHolder target = this.target;
    // Because target is set to null before the fields are cleared, a repeat call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divider = null;
    target.icon = null;
    target.rewardContent = null;
    target.rewardExpectedLayout = null;
    target.rewardExpectedContent = null;
  }
}
