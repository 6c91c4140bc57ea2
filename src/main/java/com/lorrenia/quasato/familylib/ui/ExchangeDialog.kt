/*
 * Shows a reward exchange popup as a dialog fragment that lists the reward items from a data bean
 * under a title. Callers use show(), which sets the data and an optional Dismissible before adding
 * the fragment. onViewCreated binds the title and one inflated row per reward. Pressing the button
 * or cancelling with Back tells the listener once.
 */
package com.lorrenia.quasato.familylib.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.presenter.TaskModelClassProvider
import com.lorrenia.quasato.familylib.rank.RewardItemHolder

class ExchangeDialog : MvpFragment<TaskModelClassProvider, MvpView>(), MvpView {
    companion object ExchangeDialogFactory {

        fun newInstance(): ExchangeDialog {
            return ExchangeDialog()
        }

        /**
         * A null activity shows nothing. The data and listener are set on the new instance before
         * it is added, so they are in place when onViewCreated runs.
         */
        fun show(fragmentActivity: FragmentActivity?, data: FamilyTaskCheckInDialogDataBean, listener: Dismissible? = null) {
            fragmentActivity?.let { currentActivity ->
                newInstance().apply {
                    setData(data)
                    this.listener = listener
                }.showAllowingStateLoss(currentActivity.supportFragmentManager, ExchangeDialog::class.java.simpleName)
            }
        }
    }


    /**
     * Data is held only in this field and is not saved with the fragment, so a rebuilt instance
     * finds it null and dismisses itself.
     */
    private var data: FamilyTaskCheckInDialogDataBean? = null

    fun setData(data: FamilyTaskCheckInDialogDataBean) {
        this.data = data
    }

    private lateinit var tvTitle: TextView
    private lateinit var rlGuideBtn: TextView
    private lateinit var llMoney: LinearLayout
    private var listener: Dismissible? = null

    override fun createPresenter(): TaskModelClassProvider {
        return TaskModelClassProvider()
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.dialog_family_task_exchange, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTitle = view.findViewById(R.id.tv_title)
        rlGuideBtn = view.findViewById(R.id.rl_guide_btn)
        llMoney = view.findViewById(R.id.ll_money)
        // Without data, nothing is bound and dismissAllowingStateLoss() is called.
        if (data == null) {
            dismissAllowingStateLoss()
            return
        }
        // Each reward item gets the bean's ratio copied onto it, and its icon is prefixed with
        // baseUrl in place before it is bound. Running this again on the same bean would prefix
        // the icon twice. Rows are inflated with llMoney as parent but not attached, then added in
        // list order.
        data?.apply {
            tvTitle.text = title
            reward?.forEach {
                it.ratio = ratio
                it.icon = baseUrl + it.icon
                val itemView = LayoutInflater.from(context).inflate(R.layout.layout_family_task_reword, llMoney, false)
                RewardItemHolder(itemView).enlarge().bindReward(it, true)
                llMoney.addView(itemView)
            }
        }
        // Touching outside does not close the dialog. The button tells the listener before calling
        // dismissAllowingStateLoss(); Back cancels it and onCancel tells the listener.
        dialog?.setCanceledOnTouchOutside(false)
        rlGuideBtn.setOnClickListener {
            listener?.dismiss()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Cancelling with Back reaches this method. The button's dismiss is not a cancel, so the
     * listener is told only once for either path.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.dismiss()
    }

    override fun onStart() {
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // The window is sized to the screen width minus 84dp and the full screen height. This is
        // applied before super.onStart shows the window.
        dialog?.window?.setLayout(dm.widthPixels - ResourceUtils.dpToPx(84), dm.heightPixels)
        super.onStart()
    }

}
