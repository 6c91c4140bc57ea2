/*
 * Binds one reward cell made of an icon, an amount and an optional multiplier badge. bindReward
 * fills the cell from a reward bean and shows the multiplier only when the ratio is something
 * other than empty, 0 or 1. For daily rows without a multiplier, it also tints the amount by
 * reward type. bindTask replaces the amount text with the task's description and shows an info
 * icon that opens a one-button dialog. enlarge returns the same holder, so it can be chained.
 */
package com.lorrenia.quasato.familylib.rank

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.findActivity
import com.lorrenia.framework.utils.ext.setTextColorID
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskRewardBean
import com.lorrenia.quasato.general.utils.DialogUtils

open class RewardItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivMoneyType: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_money_type)
    }
    private val tvPresent: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_present)
    }
    private val tvDouble: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_double)
    }
    private val rlMoneyContainer: ViewGroup by lazy {
        itemView.findViewById<ViewGroup>(R.id.rl_money_container)
    }
    private val ivInfo: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_info)
    }

    @SuppressLint("SetTextI18n")
    fun bindReward(model: FamilyTaskRewardBean, isDaily: Boolean) {
        // Example: ratio "2" gives a badge reading ×2 on the double background; "1", "0" or ""
        // hide the badge and clear the background.
        val hasDouble = if(model.ratio.isNotEmpty() && model.ratio != "0" && model.ratio != "1"){
            true
        }else{
            false
        }


        // Both branches set visibility and background, since a recycled holder may still show the
        // previous reward's state.
        if (hasDouble) {
            tvDouble.visibility = View.VISIBLE
            tvDouble.text = "×" + model.ratio
            rlMoneyContainer.setBackgroundResource(R.drawable.family_double_reword_money_bg)
        } else {
            tvDouble.visibility = View.GONE
            rlMoneyContainer.setBackgroundColor(Color.TRANSPARENT)
        }

        tvPresent.text = model.num
        ImageLoader2.with(ivMoneyType.context).load(model.icon).into(ivMoneyType)
        // The color id comes from FamilyTaskListBean.moneyColor at the index getPositionByType
        // returns for this reward's type.
        if (isDaily && !hasDouble) {
            tvPresent.setTextColorID(FamilyTaskListBean.moneyColor[FamilyTaskListBean.getPositionByType(model.type)])
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindTask(bean: FamilyTaskListBean, model: FamilyTaskRewardBean) {
        tvPresent.text = bean.rewardDes
        ivInfo.visibility = View.VISIBLE
        // The dialog text puts the task's num and the reward's num into the info string; nothing
        // opens when the view's context does not lead to an Activity.
        ivInfo.setOnClickListener {
            val content = ResourceUtils.formatString(R.string.family_reward_ad_task_info_new, bean.num, model.num)
            ivInfo.context.findActivity()?.let {
                showInfoDialog(it, content)
            }

        }
    }

    /**
     * Changes the existing layout params in place, converting 24dp to pixels for the current
     * screen density.
     */
    fun enlarge(): RewardItemHolder {
        ivMoneyType.layoutParams.width = ResourceUtils.dpToPx(24)
        ivMoneyType.layoutParams.height = ResourceUtils.dpToPx(24)
        tvPresent.textSize = 20f
        return this
    }

    private fun showInfoDialog(activity: Activity,  content: String){
        val dialog = DialogUtils.createDialog(
            activity,
            null,
            content,
            ResourceUtils.getString(R.string.trend_rising_got_it),
            NoOpClickListener)

        // Shows the dialog only when one was created and the activity is still valid, so a
        // finished activity never gets a window.
        if (dialog != null && ActivityHelper.isActivityValid(activity)) {
            dialog.show()
        }
    }

    /**
     * Button listener that does nothing itself; one instance is shared by every info dialog.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }
}
