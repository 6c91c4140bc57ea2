/*
 * Shows a full-screen check-in dialog with a title, one row per reward entry and, when the data
 * allows, a rewarded-ad section. Check-in data must be set before the view is created; `show` does
 * this, and without it the dialog dismisses itself in onViewCreated. The ad button, the back key
 * and the cancel text all share `rewardedAd` and the loading overlay. The button can show the
 * overlay, and a delayed post reveals the cancel text after 5 seconds; back or cancel resets the
 * ad and hides the overlay. onDestroyView clears pending posts and drops the ad.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ext.setChangeAlphaWhenPressed
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.AdProviderHelper
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.presenter.TaskModelClassProvider
import com.lorrenia.quasato.familylib.rank.RewardItemHolder
import com.lorrenia.quasato.rewarded.RewardedAd
import com.lorrenia.quasato.rewarded.RewardedAdCallback
import com.lorrenia.quasato.rewarded.RewardedAdCallbackAdapter
import com.lorrenia.quasato.user.UserManager

open class FamilyTaskCheckInDialog : MvpFragment<TaskModelClassProvider, MvpView>(), MvpView {

    /**
     * Runs on the main looper and is created on first use; it only carries the delayed cancel-text
     * reveal, and onDestroyView clears it.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private lateinit var tvTitle: TextView
    private lateinit var lyRewardAdLayout: LinearLayout
    private lateinit var tvRewardAdTip: TextView
    private lateinit var lyRewardAdBtn: LinearLayout
    private lateinit var tvRewardAdBtn: TextView
    private lateinit var llMoney: LinearLayout
    private lateinit var ivClose: ImageView
    /**
     * Read in onViewCreated; if it is still null there, the dialog dismisses itself before any
     * listener is set.
     */
    private var checkInData: FamilyTaskCheckInDialogDataBean? = null

    // reward ad
    private lateinit var lyRewardAdLoadingLayout: LinearLayout
    private lateinit var stRewardAdLoading: STLoadingView
    private lateinit var tvRewardAdCancel: TextView
    /**
     * Stays null unless the ad bean passes the checks and a config is found for its place; while
     * null, the ad button only closes the dialog.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Called from the close button, from onCancel, and from the ad button when there is no ad or
     * the activity is not alive.
     */
    private var dialogListener: Dismissible? = null

    companion object {

        fun newInstance(): FamilyTaskCheckInDialog {
            return FamilyTaskCheckInDialog()
        }

        /**
         * Returns silently on a null activity; the fragment tag is the class simple name.
         */
        fun show(
            currentActivity: FragmentActivity?,
            data: FamilyTaskCheckInDialogDataBean,
            dialogListener: Dismissible
        ) {
            if (currentActivity == null) return
            val dialog = newInstance()
            dialog.setCheckInData(data)
            dialog.dialogListener = dialogListener
            dialog.showAllowingStateLoss(currentActivity.supportFragmentManager, FamilyTaskCheckInDialog::class.java.simpleName)
        }
    }

    override fun createPresenter(): TaskModelClassProvider = TaskModelClassProvider()

    fun setCheckInData(data: FamilyTaskCheckInDialogDataBean) {
        checkInData = data
    }

    /**
     * Runs when the dialog is cancelled, for example by a back press the key listener does not
     * consume; outside touches are turned off in onViewCreated.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dialogListener?.dismiss()
    }

    /**
     * The window is sized to the display's pixel width and height before super.onStart.
     */
    override fun onStart() {
        // 设置 Dialog 宽度充满全屏
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        dialog!!.window!!.setLayout(dm.widthPixels, dm.heightPixels)
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent background lets the inflated layout draw its own shape; window style is
        // set before inflation.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 添加 Dialog 过场动画
        dialog!!.window!!.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.dialog_family_task_check_in, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged once per fragment creation, before any view exists.
        logShow()
    }

    open fun logShow() {
        EventLogger
            .getInstance().show("check_in_popup", null, null, null)
    }

    open fun logCheckInClick() {
        EventLogger
            .getInstance().click("check_in_popup", "check_in_btn", null, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvTitle = view.findViewById(R.id.tv_title)
        lyRewardAdLayout = view.findViewById(R.id.ll_reward_ad)
        tvRewardAdTip = view.findViewById(R.id.tv_reward_ad_text)
        lyRewardAdBtn = view.findViewById(R.id.ly_reward_ad_btn)
        tvRewardAdBtn = view.findViewById(R.id.tv_reward_ad_btn)
        llMoney = view.findViewById(R.id.ll_money)
        ivClose = view.findViewById(R.id.iv_close)

        lyRewardAdLoadingLayout = view.findViewById(R.id.ly_reward_ad_loading)
        stRewardAdLoading = view.findViewById(R.id.distortion_loading_view)
        tvRewardAdCancel = view.findViewById(R.id.tv_reward_ad_cancel)

        // No data means dismiss and return early, so no click or key listeners are wired.
        val data: FamilyTaskCheckInDialogDataBean = checkInData ?: let {
            dismiss()
            return
        }
        checkInData?.also { checkInData ->
            tvTitle.text = checkInData.title
            // The data-level ratio is copied into every reward only when todayExpInfo is present;
            // otherwise each reward keeps its own ratio.
            if (checkInData.todayExpInfo != null) {
                checkInData.reward?.forEach {
                    it.ratio = checkInData.ratio
                }
            }

            // 添加奖励部分
            checkInData.reward?.forEach { bean ->
                bean.icon = checkInData.baseUrl + bean.icon
                // Inflated with llMoney as parent for layout params but not attached, then added
                // explicitly.
                val itemView = LayoutInflater.from(context).inflate(R.layout.layout_family_task_reword_dialog, llMoney, false)
                val holder = RewardItemHolder(itemView).enlarge()
                holder.bindReward(bean, true)
                llMoney.addView(itemView)
            }
            // 添加广告部分
            checkInData.ad?.also { adBean ->
                if (adBean.isCollected != 0 || TextUtils.isEmpty(adBean.place)) return@also
                val adConfig = AdProviderHelper.findAdConfig(adBean.place!!) ?: return@also
                // Tags the config with "signin" and the current user id before the provider is
                // built from it.
                adConfig.customData = "signin"
                adConfig.userId = UserManager.getCurrentUserId()
                rewardedAd = AdProviderHelper.createAdProvider(adConfig, createRewardCallback())
                rewardedAd?.also { ad ->
                    ad.release()
                    // The ad layout becomes visible only when a provider was created.
                    lyRewardAdLayout.visibility = View.VISIBLE
                    tvRewardAdBtn.text = adBean.statusDes
                    tvRewardAdTip.text = adBean.text
                    AdProviderHelper.reportAdShow(ad, "daily_check_in")
                }
            }
        }

        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && lyRewardAdLoadingLayout.visibility == View.VISIBLE ) {
                rewardedAd?.reset()
                hideRewardAdLoading()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        lyRewardAdBtn.setOnClickListener {
            logCheckInClick()
            // With no ad or a dead activity, the listener is notified and the dialog closes.
            if (rewardedAd == null || !ActivityHelper.isActivityAlive(activity)) {
                dialogListener?.dismiss()
                dismiss()
                return@setOnClickListener
            }
            rewardedAd?.also { ad ->
                if (!ad.isAvailable() && !ad.isRewarded()) {
                    ad.release()
                    AdProviderHelper.reportAdShow(ad, "daily_check_in")
                }
                // When isRewarded is true, the overlay appears and the cancel text is revealed
                // 5000 ms later through mHandler.
                if (ad.isRewarded()) {
                    showRewardAdLoading()
                    mHandler.postDelayed({
                        tvRewardAdCancel.visibility = View.VISIBLE
                    }, 5 * 1000L) // 广告缓冲5s后显示取消按钮
                }
                // The activity was confirmed alive above, which the non-null assertion relies on.
                ad.prepare(activity!!)
                AdProviderHelper.reportAdClick(ad, "daily_check_in")
            }
        }

        ivClose.setOnClickListener {
            dialogListener?.dismiss()
            dismiss()
        }
        ivClose.setChangeAlphaWhenPressed()
        tvRewardAdCancel.setOnClickListener {
            rewardedAd?.reset()
            hideRewardAdLoading()
        }
        tvRewardAdCancel.setChangeAlphaWhenPressed()
    }

    private fun createRewardCallback(): RewardedAdCallback {
        // The adapter has no overrides, so every callback uses the adapter's own behaviour.
        return object : RewardedAdCallbackAdapter() {}
    }

    private fun showRewardAdLoading() {
        lyRewardAdLoadingLayout.visibility = View.VISIBLE
        // INVISIBLE keeps the cancel text's space in the layout until the delayed post shows it.
        tvRewardAdCancel.visibility = View.INVISIBLE
        stRewardAdLoading.startLoading()
    }

    private fun hideRewardAdLoading() {
        lyRewardAdLoadingLayout.visibility = View.GONE
        tvRewardAdCancel.visibility = View.INVISIBLE
        stRewardAdLoading.stopLoading()
    }

    override fun onDestroyView() {
        // Drops the pending cancel-text post so it cannot touch views after they are destroyed;
        // the ad is then reset and released.
        mHandler.removeCallbacksAndMessages(null)
        rewardedAd?.reset()
        rewardedAd = null
        super.onDestroyView()
    }

}
