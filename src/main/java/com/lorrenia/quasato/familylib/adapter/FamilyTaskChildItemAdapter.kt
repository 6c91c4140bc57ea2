/*
 * Renders a group's task rows in a RecyclerView. Each row shows a title, progress, reward icons
 * and an action button whose look and click behaviour depend on the row's status, ad flag, target
 * count and the group's category. The group bean supplies the category used in event logging, and
 * it is passed back with the row through ExchangeInteraction when a task is claimed; that
 * interaction also handles refresh and deep-link navigation. Rows flagged as rewarded-ad tasks
 * keep a RewardedAd on their view holder, which is recreated when the row's ad place changes. When
 * showCompleted is true, a lazily inflated strip shows up to three avatars of users who completed
 * the task.
 */
package com.lorrenia.quasato.familylib.adapter

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.findActivity
import com.lorrenia.framework.utils.ext.setTextColorID
import com.lorrenia.quasato.AdProviderHelper
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.ExchangeInteraction
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCompleteBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.rank.RewardItemHolder
import com.lorrenia.quasato.familylib.rank.trimChildTo
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.utils.LockImageSpan
import com.lorrenia.quasato.rewarded.RewardedAd
import com.lorrenia.quasato.rewarded.RewardedAdCallback
import com.lorrenia.quasato.rewarded.RewardedAdCallbackAdapter
import com.lorrenia.quasato.user.UserManager

/**
 * page is sent as the page name with every show and click event. listBeans is indexed directly by
 * adapter position. bean is the parent group, whose type becomes the logging category.
 * showCompleted is nullable, and only an explicit true enables the completed-users strip.
 */
class FamilyTaskChildItemAdapter(
    /**
     * 当前页面
     */
    val page: String, val listBeans: ArrayList<FamilyTaskListBean>, private val bean: FamilyTaskBean, private val mExchangeInteraction: ExchangeInteraction, private val showCompleted: Boolean? = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One loading dialog is shared by all rows, so at most one exists at a time; it is cleared
     * when dismissed so the next call builds a fresh one.
     */
    private var dialog: LoadingDialog? = null

    /**
     * Besides its views, the holder keeps the rewarded ad created for the row it is bound to, and
     * that state survives recycling to another position.
     */
    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvItemTitle: TextView by bindView(R.id.tv_item_title)
        val llMoney: LinearLayout by bindView(R.id.ll_money)
        val btnGo: TextView by bindView(R.id.btn_go)
        val tvDesc: TextView by bindView(R.id.tv_desc)
        private val line: View by bindView(R.id.line)
        /**
         * A ViewStub can be inflated only once, so the inflated layout is cached in
         * doubleRewardsView and reused on later binds.
         */
        private val vsComplete: ViewStub by bindView(R.id.vs_complete)
        private var doubleRewardsView: RelativeLayout? = null

        /**
         * Sends a show event carrying the task id in the extra map; category may be null.
         */
        fun logShow(page: String, category: String?, taskId: String?) {
            val taskData = HashMap<String, Any?>()
            taskData["task_id"] = taskId
            EventLogger.getInstance().logShow(page, category, null, taskData)
        }

        fun logClick(page: String, category: String?, taskId: String?) {
            val taskData = HashMap<String, Any?>()
            taskData["task_id"] = taskId
            EventLogger.getInstance().logClick(page, category, null, taskData)
        }

        /**
         * The ad and the place it was created for are kept together so bindItem can tell when a
         * recycled holder now shows a row with a different ad place.
         */
        var rewardedAd: RewardedAd? = null
        var rewardedAdPlace: String? = null

        /**
         * Hides the strip when the bean is null or has no profile images. Otherwise it inflates
         * the stub on first use, storing a completion holder as the view's tag, and then fills
         * avatars and the progress text.
         */
        fun bindCompletedUsers(doubleRewardsCompleteBean: FamilyTaskCompleteBean?) {
            var completeView = doubleRewardsView
            if (doubleRewardsCompleteBean?.profileImage.isNullOrEmpty()) {
                completeView?.visibility = View.GONE
                return
            }
            if (completeView == null) {
                val completeSubView = vsComplete.inflate()
                completeView = completeSubView as RelativeLayout
                doubleRewardsView = completeView
                completeView.tag = FamilyTaskDoubleRewardsCompleteHolder(completeView)
            }
            completeView.visibility = View.VISIBLE
            val holder = completeView.tag as FamilyTaskDoubleRewardsCompleteHolder
            val avatarViews = arrayListOf(holder.ivCompletedUsers1, holder.ivCompletedUsers2, holder.ivCompletedUsers3)
            // Every avatar is hidden first so images from a previously bound row do not linger.
            avatarViews.forEach { it.visibility = View.GONE }
            holder.ivCompletedUsers1.visibility = View.GONE
            // Only the first three images are shown. For example, five images fill avatars 1 to 3
            // and drop the rest, while one image leaves avatars 2 and 3 hidden.
            doubleRewardsCompleteBean?.profileImage?.forEachIndexed { index, s ->
                if (index < avatarViews.size) {
                    avatarViews[index].visibility = View.VISIBLE
                    avatarViews[index].load(s, null, null, null)

                }
            }
            // The progress string is shown as given, or cleared when null.
            holder.tvCompletedNum.text = doubleRewardsCompleteBean?.progress
            holder.ivCompletedUsers1
        }

    }

    override fun getItemCount() = listBeans.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as TaskViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createTaskViewHolder(parent, viewType)
    }

    /**
     * The row is inflated without attaching it (parent, false), as RecyclerView requires. viewType
     * is ignored because every row uses the same layout.
     */
    fun createTaskViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_family_task_list_item, parent, false)
        v.setTag(R.id.glide_custom_view_target_tag, TaskViewHolder(v))
        return TaskViewHolder(v)
    }

    fun bindItem(holder: TaskViewHolder, position: Int) {
        val bean = listBeans[position]
        // The group's type serves both as the logging category and as the switch between
        // progress-based and status-based button styling further down.
        val category = this.bean.type
        // Reports a claim of this row to the interaction, passing the group type, the row, false
        // and the group bean. It is shared by the confirm dialog and the direct click paths.
        val refreshTask = Runnable { mExchangeInteraction.onTaskReceive(this.bean.type, bean, false, this.bean) }
        // The flag lives on the bean, so the show event fires once per task even when the row is
        // rebound while scrolling.
        if (!bean.hasLogShow) {
            bean.hasLogShow = true
            holder.logShow(page, category, bean.key)
        }
        // Ad tasks with a target put progress under the title, such as value "Watch" with total 2
        // and num 5 giving "Watch\n(2/5)". Other counted tasks show "2/5" in tvDesc instead, and
        // num 0 shows progress nowhere.
        if (bean.isRewardAd == 1 && bean.num != 0) {
            holder.tvItemTitle.text = "${bean.value}\n(${bean.total}/${bean.num})"
        } else {
            holder.tvItemTitle.text = bean.value
        }
        if (bean.num != 0 && bean.isRewardAd != 1) {
            holder.tvDesc.visibility = View.VISIBLE
            holder.tvDesc.text = "${bean.total}/${bean.num}"
        } else {
            holder.tvDesc.visibility = View.GONE
        }
        holder.llMoney.trimChildTo(bean.reward?.size ?: 0)
        bean.reward?.forEachIndexed { index, rewardBean ->
            if (holder.llMoney.childCount <= index) {
                val rewardView = LayoutInflater.from(holder.itemView.context).inflate(R.layout.layout_family_task_reword, holder.llMoney, false)
                rewardView.setTag(R.id.glide_custom_view_target_tag, RewardItemHolder(rewardView))
                holder.llMoney.addView(rewardView)
            }
            val rewardItemHolder = holder.llMoney.getChildAt(index).getTag(R.id.glide_custom_view_target_tag) as RewardItemHolder
            rewardItemHolder.bindReward(rewardBean, false)
            // For ad tasks each reward is also bound to the task itself.
            if (bean.isRewardAd == 1) {
                rewardItemHolder.bindTask(bean, rewardBean)
            }
        }

        // Ad setup is skipped for ad tasks in status 2.
        if (bean.isRewardAd == 1 && bean.status != 2) {
            // A recycled holder whose ad belongs to another place releases it, so a new ad is
            // created below for this row's place.
            if (holder.rewardedAd != null && holder.rewardedAdPlace != bean.adPlace) {
                holder.rewardedAd?.release()
                holder.rewardedAd = null
                holder.rewardedAdPlace = null
            }
            // adPlace is forced non-null here, so an ad task without an ad place throws during
            // binding.
            AdProviderHelper.findAdConfig(bean.adPlace!!)?.let { ad ->
                if (holder.rewardedAd == null && !TextUtils.isEmpty(ad.adType)) {
                    // The config is tagged "multi_task" and given the current user id before the
                    // provider is created.
                    ad.customData = "multi_task"
                    ad.userId = UserManager.currentUserId()
                    // An ad is created only when an Activity can be found from the row's context.
                    // Otherwise rewardedAd stays null and the ad click branch does nothing beyond
                    // logging.
                    holder.itemView.context.findActivity()?.let {
                        holder.rewardedAd = AdProviderHelper.createAdProvider(ad, createRewardCallback(it, bean))
                        holder.rewardedAdPlace = bean.adPlace
                    }
                }
                // An ad that is neither rewarded nor available is released and its show is
                // reported under "multi_task".
                holder.rewardedAd?.let { reward ->
                    if (!TextUtils.isEmpty(bean.adPlace) && !reward.isRewarded() && !reward.isAvailable()) {
                        reward.release()
                        AdProviderHelper.reportAdShow(reward, "multi_task")
                    }
                }
            }
        }

        // Default text and pink colour; the branches below override the colour and background.
        holder.btnGo.text = bean.statusDes
        holder.btnGo.setTextColorID(R.color.st_pink)

        // Status -1 is drawn as a lock icon in place of text, and clicking asks the interaction to
        // refresh.
        when (bean.status) {
            -1 -> {
                holder.btnGo.setOnClickListener { mExchangeInteraction.onRefresh() }
                holder.btnGo.text = createLockSpan(context = holder.btnGo.context)
                holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_normal_gray)
            }
            else -> {
                // This default listener may be replaced below for claimable counted tasks and for
                // statuses 1, 3 and 4, or removed for status 2.
                holder.btnGo.setOnClickListener {
                    when (bean.isRewardAd) {
                        1 -> {
                            holder.logClick(page, category, bean.key)
                            holder.rewardedAd?.let { reward ->
                                if (!reward.isAvailable() && !reward.isRewarded()) {
                                    reward.release()
                                    AdProviderHelper.reportAdShow(reward, "multi_task")
                                }
                                // If the reward was already earned, the loading dialog is shown,
                                // and dismissing it resets the ad.
                                if (reward.isRewarded()) {
                                    showRewardDialog(holder.itemView.context.findActivity(), reward)
                                }
                                // The ad is prepared with the current Activity on every click,
                                // after the availability check above.
                                holder.itemView.context.findActivity()?.let {
                                    reward.prepare(it)
                                }
                                AdProviderHelper.reportAdClick(reward, "multi_task")
                            }
                        }
                        else -> {
                            // Non-ad tasks navigate only when a non-empty deep link exists; with
                            // no link the click is not logged.
                            bean.deepLinkUrl?.takeIf { it.isNotEmpty() }?.let { url ->
                                holder.logClick(page, category, bean.key)
                                mExchangeInteraction.onPageChanged(url)
                            }
                        }
                    }
                }
                // Counted tasks outside the daily_family_task and captain_exclusive_task
                // categories are styled by progress rather than by status.
                if (bean.num != 0 && category != "daily_family_task" && category != "captain_exclusive_task") {
                    // For example, num 5 with total 3 gets the disabled look while keeping the
                    // listener set above.
                    if (bean.num > bean.total) {
                        holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_normal_disable)
                        holder.btnGo.setTextColorID(R.color.family_task_btn_disable_color)
                    } else {
                        // Once total reaches num, for example 5/5, the button turns enabled and a
                        // click claims the task.
                        holder.btnGo.setTextColorID(R.color.white)
                        holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector)

                        holder.btnGo.setOnClickListener {
                            // needsExchangeConfirm returns false in this class, so the claim runs
                            // at once. When it returns true, OK claims and cancel only dismisses.
                            if (needsExchangeConfirm()) {
                                val dialog = DialogUtils.showConfirmDialog(it.context, null, ResourceUtils.getString(R.string.family_exchange_confirm),
                                        ResourceUtils.getString(R.string.OK), DialogInterface.OnClickListener { dialog, _ ->
                                    dialog?.dismiss()
                                    refreshTask.run()
                                }, ResourceUtils.getString(R.string.cancle), DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                }, null)
                                dialog?.show()
                            } else {
                                refreshTask.run()
                            }
                            // The click is logged on both paths, right after the dialog is shown
                            // and before the user chooses.
                            holder.logClick(page, category, bean.key)
                        }
                    }
                } else {
                    when (bean.status) {
                        // Status 0 gets a gray look but keeps the default listener from above.
                        0 -> {
                            holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector_gray)
                            holder.btnGo.setTextColorID(R.color.st_pink)
                        }
                        1 -> {
                            holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector)
                            holder.btnGo.setTextColorID(R.color.white)
                            holder.btnGo.setOnClickListener {
                                holder.logClick(page, category, bean.key)
                                refreshTask.run()
                            }
                        }
                        // Status 2 is done: the listener is removed and the button looks disabled.
                        2 -> {
                            holder.btnGo.setOnClickListener(null)
                            holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_normal_disable)
                            holder.btnGo.setTextColorID(R.color.family_task_btn_disable_color)
                        }
                        3 -> {
                            holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector)
                            holder.btnGo.setTextColorID(R.color.white)
                            holder.btnGo.setOnClickListener {
                                holder.logClick(page, category, bean.key)
                                // The toast message is formatted with the task's target count.
                                showToast(ResourceUtils.getString(R.string.family_task_finish_toast, bean.num))
                            }
                        }
                        4 -> {
                            holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_normal_disable)
                            holder.btnGo.setTextColorID(R.color.family_task_btn_disable_color)
                            holder.btnGo.setOnClickListener {
                                holder.logClick(page, category, bean.key)
                                showToastResId(R.string.family_task_over_toast)
                            }
                        }
                    }
                }
            }
        }
        // When showCompleted is not true the strip is left untouched.
        if (showCompleted == true) {
            holder.bindCompletedUsers(bean.completed)
        }
    }

    /**
     * Hook deciding whether claiming a counted task first asks for confirmation; returns false
     * here.
     */
    protected open fun needsExchangeConfirm() = false

    /**
     * Builds a one-character string whose single space is covered by the lock drawable, sized to
     * 24dp square.
     */
    private fun createLockSpan(context: Context): SpannableString {
        val drawable: Drawable = context.resources.getDrawable(R.drawable.family_task_lock)
        drawable.setBounds(0, 0, ResourceUtils.dpToPx(24), ResourceUtils.dpToPx(24))
        val span = SpannableString(" ")
        val imageSpan = LockImageSpan(drawable, LockImageSpan.defaultAlignment())
        span.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return span
    }

    /*
        广告请求的回调, 这里的回调是广告请求的生命周期
     */
    private fun createRewardCallback(activity: Activity, task: FamilyTaskListBean): RewardedAdCallback = object : RewardedAdCallbackAdapter() {}

    /**
     * Does nothing without an Activity. The dismiss listener resets the ad if it is still marked
     * rewarded and clears the shared field so a later call builds a new dialog.
     */
    private fun showRewardDialog(activity: Activity?, ad: RewardedAd) {
        if (activity == null) return
        if (dialog == null) dialog = LoadingDialog(activity)
        dialog?.apply {
            setOnDismissListener { dialog ->
                if (ad.isRewarded()) {
                    ad.reset()
                }
                this@FamilyTaskChildItemAdapter.dialog = null
            }
            show()
        }
    }

    /**
     * The position is used as the id, so an id follows the slot rather than the task in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holds the completed-users strip views. It is stored as the inflated stub's tag and is not
     * handed to RecyclerView.
     */
    class FamilyTaskDoubleRewardsCompleteHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivCompletedUsers1: BadgeAvatarView by bindView(R.id.iv_completed_users1)
        val ivCompletedUsers2: BadgeAvatarView by bindView(R.id.iv_completed_users2)
        val ivCompletedUsers3: BadgeAvatarView by bindView(R.id.iv_completed_users3)
        val tvCompletedNum: TextView by bindView(R.id.tv_completed_num)
    }
}
