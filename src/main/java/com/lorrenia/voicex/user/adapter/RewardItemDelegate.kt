/*
 * Renders one reward tile. The override that takes a ViewGroup inflates the reward item layout
 * into a RewardItemHolder, and the other override hands the data to bind. The holder stores the
 * current item in rewardItem, which the click listener reads to open a RewardDetailDialog and log
 * a click. bind styles the tile in one of three states: type 100, unlocked, or locked with a level
 * tip. It also logs a show event every time it runs.
 */
package com.lorrenia.voicex.user.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.view.avatar.BorderTransformation
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.voicex.user.bean.TaskRewardItemData
import com.lorrenia.voicex.user.leveldialog.RewardDetailDialog

class RewardItemDelegate : ItemDelegate<TaskRewardItemData, RewardItemDelegate.RewardItemHolder>() {

  override fun a(vp: ViewGroup): RewardItemHolder {
    return RewardItemHolder(
        LayoutInflater.from(vp.context)
            .inflate(R.layout.item_my_level_reward_item, vp, false)
    )
  }

  override fun a(viewHolder: RewardItemHolder, data: TaskRewardItemData) {
    viewHolder.bind(data)
  }

  inner class RewardItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivRewardIcon: ImageView by bindView(R.id.reward_item_icon)
    private val tvRewardName: TextView by bindView(R.id.reward_item_name)
    private val tvRewardStatus: TextView by bindView(R.id.reward_item_status)

    /**
     * Written by bind and read by the click listener. It stays null until the first bind, so an
     * earlier tap does nothing.
     */
    private var rewardItem: TaskRewardItemData? = null

    /**
     * Captures the layout's original name and status sizes and colors once per holder. A recycled
     * view that was restyled for type 100 can then be restored in the else branch. textSize is in
     * pixels, which is why the restore uses COMPLEX_UNIT_PX.
     */
    private val nameTextSize = tvRewardName.textSize
    private val nameTextColors = tvRewardName.textColors
    private val statusTextSize = tvRewardStatus.textSize
    private val statusTextColors = tvRewardStatus.textColors

    init {
      // The listener is set once per holder and reads rewardItem at click time, so it always acts
      // on the item from the latest bind.
      itemView.setOnClickListener {
        rewardItem?.let {
          // Taps on a type 100 tile are ignored, with no dialog and no click log.
          if (it.rewardType == 100) return@setOnClickListener
          RewardDetailDialog(itemView.context, it).show()
          EventLogger.getInstance().logClick(
              "level_page",
              "level_reward",
              null,
              mutableMapOf<String, Any?>().apply {
                put("reward_id", it.id)
              })
        }
      }
    }

    fun bind(data: TaskRewardItemData) {
      rewardItem = data

      // Skips image loading when the context is already destroyed. The text and styling below are
      // still applied.
      if (!ActivityHelper.isContextDestroyed(itemView.context)) {
        ImageLoader2.with(itemView.context)
            .load(data.rewardIcon)
            .transform(CenterCrop(), BorderTransformation(R.color.white, 0f))
            .into(ivRewardIcon)
      }

      tvRewardName.text = data.rewardName

      // Every branch sets text, size, color, background, padding and alpha. Holders are recycled,
      // so anything left unset would keep the previous item's look.
      if (data.rewardType == 100) {
        val color = Color.parseColor("#819197A3")
        tvRewardStatus.text = data.rewardDescription
        // The single-argument setTextSize uses sp, unlike the pixel values restored in the else
        // branch.
        tvRewardStatus.textSize = 10f
        tvRewardStatus.setTextColor(color)
        tvRewardStatus.background = null
        tvRewardStatus.setPadding(0, 0, 0, 0)
        tvRewardName.textSize = 13f
        tvRewardName.setTextColor(color)
        itemView.alpha = 1f
      } else {
        tvRewardName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
        tvRewardName.setTextColor(nameTextColors)
        tvRewardStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize)
        tvRewardStatus.setTextColor(statusTextColors)
        if (data.isUnLockLevel) {
          tvRewardStatus.text = ResourceUtils.getString(R.string.voicex_task_reward_unlocked)
          tvRewardStatus.background = null
          tvRewardStatus.setPadding(0, 0, 0, 0)
          itemView.alpha = 1f
        } else {
          // A locked tile shows the unlock level tip on a background with 5, 2, 6 and 2 dp of
          // padding (left, top, right, bottom), converted to pixels. The whole tile is drawn at
          // half opacity.
          tvRewardStatus.text = ResourceUtils.formatString(R.string.voicex_task_reward_lock_tip, data.unLockLevel)
          tvRewardStatus.setBackgroundResource(R.drawable.bg_my_level_reward_status)
          tvRewardStatus.setPadding(
              DensityUtils.dpToPx(5f),
              DensityUtils.dpToPx(2f),
              DensityUtils.dpToPx(6f),
              DensityUtils.dpToPx(2f)
          )
          itemView.alpha = 0.5f
        }
      }

      // Runs on every bind, so scrolling a tile out of view and back logs it again.
      EventLogger.getInstance().logShow(
          "level_page",
          "level_reward",
          null,
          mutableMapOf<String, Any?>().apply {
            put("reward_id", data.id)
          })
    }
  }
}
