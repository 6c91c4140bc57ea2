/*
 * Shows the daily check-in popup as a dialog fragment: it lists the rewards, shows today's
 * experience out of its limit, and plays a floating "+exp" label once the progress bar finishes
 * its add animation. Callers use show(), which attaches the data bean and an optional Dismissible
 * before the fragment is added. onViewCreated binds the views and works out the added experience.
 * When that amount is non-zero it hands an AddExpRunnable to the progress view, which then calls
 * back into showAddExpAnimation. The listener is told both when the button is pressed and when the
 * dialog is cancelled.
 */
package com.lorrenia.quasato.familylib.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.setTextColorID
import com.lorrenia.framework.utils.ext.setChangeAlphaWhenPressed
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogExpInfoBean
import com.lorrenia.quasato.familylib.presenter.TaskModelClassProvider
import com.lorrenia.quasato.familylib.rank.RewardItemHolder
import com.lorrenia.quasato.familylib.view.TaskExpProgressView

class CheckInDialog : MvpFragment<TaskModelClassProvider, MvpView>(), MvpView {
    companion object CheckInDialogFactory {

        fun newInstance(): CheckInDialog {
            return CheckInDialog()
        }

        /**
         * A null activity shows nothing. The tag is the class's simple name, so every instance
         * added through here uses the same fragment tag.
         */
        fun show(
                fragmentActivity: FragmentActivity?,
                data: FamilyTaskCheckInDialogDataBean,
                listener: Dismissible? = null) {
            fragmentActivity?.let { currentActivity ->
                val dialog = newInstance()
                dialog.setData(data)
                dialog.listener = listener
                dialog.showAllowingStateLoss(currentActivity.supportFragmentManager, CheckInDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Data is held only in this field, set by setData, and is not saved with the fragment. An
     * instance created without it, such as one the fragment manager rebuilds, has null data and
     * dismisses itself in onViewCreated.
     */
    private var data: FamilyTaskCheckInDialogDataBean? = null
    private lateinit var tvTitle: TextView
    private lateinit var rlGuideBtn: TextView
    private lateinit var llMoney: LinearLayout
    private lateinit var tvTodayExp: TextView
    private lateinit var tvExpNum: TextView
    private lateinit var tvAddExp: TextView
    internal lateinit var epvProgress: TaskExpProgressView
    private lateinit var rlExp: View
    private lateinit var ivGiftImg: ImageView
    private var listener: Dismissible? = null

    override fun createPresenter(): TaskModelClassProvider {
        return TaskModelClassProvider()
    }

    fun setData(data: FamilyTaskCheckInDialogDataBean) {
        this.data = data
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackPopupShown()
    }

    /**
     * Logs the popup show event once per fragment creation, before any view exists.
     */
    private fun trackPopupShown() {
        EventLogger.getInstance().logShow("check_in_popup", null, null, null)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window background is made transparent so only the inflated layout's own background
        // is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.dialog_family_task_exp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTitle = view.findViewById(R.id.tv_title)
        rlGuideBtn = view.findViewById(R.id.rl_guide_btn)
        llMoney = view.findViewById(R.id.ll_money)
        tvTodayExp = view.findViewById(R.id.tv_today_exp)
        tvExpNum = view.findViewById(R.id.tv_exp_num)
        tvAddExp = view.findViewById(R.id.tv_add_exp)
        epvProgress = view.findViewById(R.id.epv_progress)
        ivGiftImg = view.findViewById(R.id.iv_gift_img)

        rlExp = view.findViewById(R.id.rl_exp)

        // Without data, nothing is bound and dismissAllowingStateLoss() is called before any view is touched.
        if (data == null) {
            dismissAllowingStateLoss()
            return
        }

        // Null limits count as 0, so the bar is hidden when both limits are missing or their sum
        // is zero or negative.
        if ((data?.todayExpInfo?.costExpLimit ?: 0) + (data?.todayExpInfo?.freeExpLimit ?: 0) <= 0) {
            epvProgress.visibility = View.GONE
        }
        data?.apply {
            tvTitle.text = title
            todayExpInfo?.apply {
                rlExp.isVisible = true
                // experience added by the type-4 reward, scaled by its ratio (a missing or zero ratio counts as 1)
                var exp = 0
                // Every reward item is given the ratio in scope. Only type-4 items change exp, and
                // each one overwrites it, so the last parsable type-4 item wins. If parsing
                // throws, the exception is swallowed and exp keeps its earlier value. For example,
                // ratio "3" and num "20" give 60, while ratio "0" or an empty ratio with num "20"
                // gives 20.
                reward?.forEach {
                    it.ratio = ratio
                    if (it.type == 4) {
                        try {
                            val ratio = if ((it.ratio ?: "").isNullOrEmpty()) {
                                1
                            } else {
                                it.ratio!!.toString().toInt()
                            }
                            exp = (ratio.takeIf { it != 0 } ?: 1) * (it.num!!.toString().toInt())
                        } catch (e: Exception) {
                        }
                    }
                }


                // Type 1 colours the "+exp" label with the cost-experience colour. Any other type
                // uses the free-experience colour.
                if (type == 1) {
                    tvAddExp.setTextColorID(R.color.family_task_cost_exp)
                } else {
                    tvAddExp.setTextColorID(R.color.family_task_free_exp)
                }

                epvProgress.setValue(freeExp, costExp, freeExpLimit, costExpLimit, exp, type)
                // With no added experience, no listener is registered, so showAddExpAnimation
                // never runs and the count text stays at its starting value.
                if (exp != 0) {
                    epvProgress.setOnAddEndListener(AddExpRunnable(this@apply, this@CheckInDialog))
                }
                tvTodayExp.setText(R.string.family_today_exp)
                // Shows the total before the addition. With freeExp 10, costExp 5 and limits 20
                // and 30, the text is "15/50".
                tvExpNum.text = "${freeExp + costExp}/${costExpLimit + freeExpLimit}"
            } ?: run {
                rlExp.isVisible = false
            }
            // Each icon is prefixed with baseUrl in place, so calling this binding again on the
            // same bean would prefix it twice. Each item is inflated into llMoney without being
            // attached at inflate time, then added explicitly.
            reward?.forEach {
                it.icon = baseUrl + it.icon
                val itemView = LayoutInflater.from(context).inflate(R.layout.layout_family_task_reword_dialog, llMoney, false)
                RewardItemHolder(itemView).enlarge().bindReward(it, true)
                llMoney.addView(itemView)
            }
        }
        // Touching outside does not close the dialog; the button or Back (onCancel) does.
        dialog?.setCanceledOnTouchOutside(false)
        rlGuideBtn.setOnClickListener {
            // The listener is told before dismissAllowingStateLoss() runs.
            listener?.dismiss()
            dismissAllowingStateLoss()
        }
        rlGuideBtn.setChangeAlphaWhenPressed()

    }

    /**
     * Back cancels the dialog and reaches this method. The button path calls
     * dismissAllowingStateLoss, which does not count as a cancel, so each path tells the listener
     * once.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.dismiss()
    }

    @Suppress("DEPRECATION")
    override fun onStart() {
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // The window is sized to the screen width minus 84dp and the full screen height. This is
        // set before super.onStart shows the window.
        dialog?.window?.setLayout(dm.widthPixels - ResourceUtils.dpToPx(84), dm.heightPixels)
        super.onStart()
    }

    private var expAnimator: ObjectAnimator? = null
    internal fun showAddExpAnimation(exp: Int, bean: FamilyTaskCheckInDialogExpInfoBean) {
        expAnimator = ObjectAnimator.ofFloat(tvAddExp, View.TRANSLATION_Y, 0f, -ResourceUtils.dpToPx(30).toFloat())
        (tvAddExp.layoutParams as ViewGroup.MarginLayoutParams).marginStart = (epvProgress.width * epvProgress.pbProgress.secondaryProgress / epvProgress.pbProgress.max)
        tvAddExp.text = "+$exp"
        expAnimator?.repeatCount = 0
        tvAddExp.visibility = View.VISIBLE
        expAnimator?.duration = 1200
        expAnimator?.start()
        // The end callback hides the label and shows the total after the addition. With the
        // earlier example and exp 20, the text becomes "35/50". Clearing expAnimator marks that no
        // animation is in progress.
        expAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                tvAddExp.visibility = View.GONE
                tvExpNum.text = "${bean.freeExp + bean.costExp + exp}/${bean.costExpLimit + bean.freeExpLimit}"
                expAnimator = null

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed first because cancel() would otherwise fire onAnimationEnd and
        // update views during destruction.
        expAnimator?.removeAllListeners()
        expAnimator?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
