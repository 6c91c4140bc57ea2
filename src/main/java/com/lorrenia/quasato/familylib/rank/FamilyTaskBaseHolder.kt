/*
 * Binds family task rows. bindTask fills the section header and its optional tips dialog.
 * bindListItem keeps one child view per task inside a parent ViewGroup, caching a
 * FamilyTaskItemHolder in each child's tag, and fills the title, progress, reward views and
 * button. The button's look and click are chosen from status, num and total, and the
 * completed-users section is bound only when enabled. Show and click events go to EventLogger
 * under the holder's page. Subclasses can override needsConfirm to put a confirmation dialog
 * before a claim.
 */
package com.lorrenia.quasato.familylib.rank

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setTextColorID
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.ExchangeInteraction
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCompleteBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.utils.LockImageSpan

/**
 * page is used as the logging page for every show and click event. showCompleted is nullable, and
 * only an explicit true turns on the completed-users section.
 */
open class FamilyTaskBaseHolder(val page: String, view: View, private val showCompleted: Boolean? = false) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView by bindView(R.id.tv_title)
    val ivTips: ImageView by bindView(R.id.iv_tips)
    val mongoliaView: View by bindView(R.id.mongolia_view)

    /**
     * Subclasses return true to show an OK/Cancel dialog before the action of a completed counted
     * task; the base runs the action directly.
     */
    protected open fun needsConfirm(): Boolean = false

    /**
     * The tips icon is shown only for non-empty tips. Tapping it opens a dialog with the tips text
     * and a single dismissing button.
     */
    fun bindTask(bean: FamilyTaskBean) {
        this.tvTitle.text = bean.value
        if (bean.tips.isEmpty()) {
            ivTips.visibility = View.GONE
        } else {
            ivTips.visibility = View.VISIBLE
            ivTips.setOnClickListener {
                val context = it.context
                AlertDialog.Builder(context)
                    .setMessage(bean.tips)
                    .setPositiveButton(R.string.trend_rising_got_it, DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()
                    })
                    .show()
            }
        }
    }

    /**
     * Binds one task into the child of parent at position. A child is only ever appended, so
     * positions are expected to arrive in order from 0; a gap would leave no child at position.
     * Extra children beyond the list are not removed here. action performs the claim, and
     * mExchangeInteraction handles locked refresh and deep-link navigation.
     */
    fun bindListItem(position: Int, parent: ViewGroup, listBean: FamilyTaskListBean, source: String?, action: Runnable, mExchangeInteraction: ExchangeInteraction, layoutRes: Int) {
        if (parent.childCount <= position) {
            val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            // The item holder is stored on the child under a tag id so later binds of the same
            // child reuse it.
            view.setTag(R.id.glide_custom_view_target_tag, FamilyTaskItemHolder(view))
            parent.addView(view)
        }
        val holder = parent.getChildAt(position).getTag(R.id.glide_custom_view_target_tag) as FamilyTaskItemHolder
        // The flag lives on the bean, so each bean logs its show event once even when rebound; a
        // new bean for the same task logs again.
        if (!listBean.hasLogShow) {
            listBean.hasLogShow = true
            holder.logShow(page, source, listBean.key)
        }

        //1，根据isRewardAd判断是否是看广告类型的任务,显示1/3 样式数据
        if (listBean.isRewardAd == 1 && listBean.num != 0) {
            // Example: value "Watch", total 1, num 3 gives a two-line title ending "(1/3)". When
            // num is 0 the plain title is used.
            holder.tvItemTitle.text = listBean.value + "\n(" + listBean.total + "/" + listBean.num + ")"
        } else {
            holder.tvItemTitle.text = listBean.value
        }
        // Separate progress text appears only for counted tasks that are not ad tasks, because ad
        // tasks already carry the count in the title.
        if (listBean.num == 0 || listBean.isRewardAd == 1) {
            holder.tvDesc.visibility = View.GONE
        } else {
            holder.tvDesc.visibility = View.VISIBLE
            holder.tvDesc.text = "${listBean.total}/${listBean.num}"
        }
        // Surplus reward views are dropped first, so a rebound row shows no rewards from its
        // previous task; a null list clears them all.
        holder.llMoney.trimChildTo(listBean.reward?.size ?: 0)
        listBean.reward?.forEachIndexed { index, reward ->
            val child = if (holder.llMoney.childCount > index) {
                holder.llMoney.getChildAt(index)
            } else {
                LayoutInflater.from(holder.itemView.context).inflate(R.layout.layout_family_task_reword, holder.llMoney, false).also {
                    it.setTag(R.id.glide_custom_view_target_tag, RewardItemHolder(it))
                    holder.llMoney.addView(it)
                }
            }
            val rewardHolder = child.getTag(R.id.glide_custom_view_target_tag) as RewardItemHolder
            rewardHolder.bindReward(reward, false)
            if (listBean.isRewardAd == 1) {
                rewardHolder.bindTask(listBean, reward)
            }
        }
        // The label comes from statusDes, and pink text is the default that later branches may
        // override.
        holder.btnGo.text = listBean.statusDes
        holder.btnGo.setTextColorID(R.color.st_pink)
        // Status -1 is the locked state: the label becomes a lock icon and tapping only asks the
        // interaction to refresh.
        if (listBean.status == -1) {
            holder.btnGo.setOnClickListener {
                mExchangeInteraction.onRefresh()
            }
            holder.btnGo.text = createLockedLabel(holder.btnGo.context)
            holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_normal_gray)
        } else {
            // Default click opens the deep link when one is set. Branches below may replace this
            // listener.
            holder.btnGo.setOnClickListener {
                val url = listBean.deepLinkUrl
                if (url?.isNotEmpty() == true) {
                    holder.logClick(page, source, listBean.key)
                    mExchangeInteraction.onPageChanged(url)
                }
            }
            // Counted tasks are decided by progress, not status: total 1 of num 3 stays grey and
            // disabled with the deep-link click, while total 3 of 3 becomes claimable.
            if (listBean.num != 0) {
                //显示1/3
                if (listBean.num > listBean.total) {
                    //未完成
                    holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_normal_disable)
                    holder.btnGo.setTextColor(0xFFC1C5CB.toInt())
                } else {
                    //已完成
                    holder.btnGo.setTextColorID(R.color.white)
                    holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector)
                    // Replaces the deep-link listener. The click is logged right after the dialog
                    // is shown or the action runs, so a cancelled confirmation is still logged.
                    holder.btnGo.setOnClickListener {
                        if (needsConfirm()) {
                            val dialog = DialogUtils.createDialog(it.context, null, ResourceUtils.getString(R.string.family_exchange_confirm), ResourceUtils.getString(R.string.OK), DialogInterface.OnClickListener { dialog, which ->
                                dialog?.dismiss()
                                // The action runs only after OK; Cancel just dismisses.
                                action.run()
                            }, ResourceUtils.getString(R.string.cancle), DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                            })
                            dialog?.show()
                        } else {
                            action.run()
                        }
                        holder.logClick(page, source, listBean.key)
                    }
                }
            } else {
                // Uncounted tasks use status: 0 keeps the deep-link click with grey styling, 1
                // claims directly, and 2 removes the click entirely. Any other value applies no
                // further styling.
                when (listBean.status) {
                    0 -> {
                        holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector_gray)
                        holder.btnGo.setTextColorID(R.color.st_pink)
                    }
                    1 -> {
                        holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector)
                        holder.btnGo.setTextColorID(R.color.white)
                        holder.btnGo.setOnClickListener {
                            holder.logClick(page, source, listBean.key)
                            action.run()
                        }
                    }
                    2 -> {
                        holder.btnGo.setOnClickListener(null)
                        holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_normal_disable)
                        holder.btnGo.setTextColor(0xFFC1C5CB.toInt())
                    }
                }
            }
        }
        // The completed-users section is touched only when the holder was built with showCompleted
        // true.
        if (showCompleted == true) {
            holder.bindCompleted(listBean.completed)
        }
        // The divider is hidden on the first row only.
        if (position == 0) {
            holder.line.visibility = View.GONE
        } else {
            holder.line.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a one-character text whose single space is drawn as a 24dp lock drawable, so the
     * button shows the icon instead of words.
     */
    private fun createLockedLabel(context: Context): SpannableString {
        val spans = SpannableString(" ")
        val drawable = context.resources.getDrawable(R.drawable.family_task_lock)
        drawable.setBounds(0, 0, ResourceUtils.dp2px(24), ResourceUtils.dp2px(24))
        val imageSpan = LockImageSpan(drawable, LockImageSpan.ImageSpanAlignment.defaultAlignment())
        spans.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spans
    }

    /**
     * Views of one task row made by bindListItem. The completion section stays an uninflated
     * ViewStub until a bean with avatars first needs it.
     */
    class FamilyTaskItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItemTitle: TextView by bindView(R.id.tv_item_title)
        val llMoney: LinearLayout by bindView(R.id.ll_money)
        val btnGo: TextView by bindView(R.id.btn_go)
        val tvDesc: TextView by bindView(R.id.tv_desc)
        val line: View by bindView(R.id.line)
        private val vsComplete: ViewStub by bindView(R.id.vs_complete)
        /**
         * Set on the first inflate of vsComplete. A ViewStub can be inflated only once, so later
         * binds reuse this container.
         */
        private var completeContainer: RelativeLayout? = null

        /**
         * Hides the section for a null bean or an empty avatar list. Otherwise it shows up to
         * three avatars in order and hides the unused ones; for example, two URLs show the first
         * two slots and hide the third. It then sets the progress text.
         */
        fun bindCompleted(bean: FamilyTaskCompleteBean?) {
            if (bean == null || bean.profileImage.isNullOrEmpty()) {
                completeContainer?.visibility = View.GONE
                return
            }
            if (completeContainer == null) {
                // Its holder is kept in the container's tag for later binds.
                completeContainer = vsComplete.inflate() as RelativeLayout
                completeContainer?.tag = FamilyTaskDoubleRewardsCompleteHolder(completeContainer!!)
            }
            completeContainer?.visibility = View.VISIBLE
            val holder = completeContainer?.tag as FamilyTaskDoubleRewardsCompleteHolder
            val avatars = arrayListOf(holder.ivCompletedUsers1, holder.ivCompletedUsers2, holder.ivCompletedUsers3)
            avatars.forEach {
                it.visibility = View.GONE
            }
            holder.ivCompletedUsers1.visibility = View.GONE
            bean.profileImage?.forEachIndexed { index, url ->
                // only as many avatars as there are views
                if (index < avatars.size) {
                    avatars[index].visibility = View.VISIBLE
                    avatars[index].load(url, null, null, null)
                }
            }
            holder.tvCompletedNum.text = bean.progress
        }

        /**
         * Both log methods send task_id as the only extra field and pass no element name.
         */
        fun logShow(page: String, source: String?, taskId: String?) {
            val map = HashMap<String, Any?>()
            map["task_id"] = taskId
            EventLogger.getInstance().show(page, source, null, map)
        }

        fun logClick(page: String, source: String?, taskId: String?) {
            val map = HashMap<String, Any?>()
            map["task_id"] = taskId
            EventLogger.getInstance().click(page, source, null, map)
        }
    }

    /**
     * Views of the inflated completion section: three avatar slots and the progress text.
     */
    class FamilyTaskDoubleRewardsCompleteHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivCompletedUsers1: BadgeAvatarView by bindView(R.id.iv_completed_users1)
        val ivCompletedUsers2: BadgeAvatarView by bindView(R.id.iv_completed_users2)
        val ivCompletedUsers3: BadgeAvatarView by bindView(R.id.iv_completed_users3)
        val tvCompletedNum: TextView by bindView(R.id.tv_completed_num)
    }
}
