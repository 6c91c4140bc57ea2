/*
 * Shows the gift panel as a dialog fragment. The caller builds it with create, sets the listener,
 * info and dialog listener, and calls disposeAll. onCreateDialog builds or reuses one
 * GiftSelectorDialog. Each time the sheet is shown, it is pinned expanded and reloadContent asks
 * the presenter for balances and the banner. The presenter answers through updateBalance and
 * updateBanner, which write into the dialog's GiftSelectorView. onDestroy resets that view and
 * notifies the dialog listener.
 */
package com.lorrenia.live.module.gift

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.live.R
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.response.GiftBannerResponse
import com.lorrenia.live.module.gift.listener.GiftActionListener
import com.lorrenia.live.module.gift.listener.GiftDialogListener
import com.lorrenia.live.module.gift.listener.GiftInfo
import com.lorrenia.live.module.gift.view.GiftSelectorView

/**
 * 显示礼物列表的 Fragment
 *
 *
 */
internal class GiftSelectorFragment: MvpFragment<GiftSelectorPresenter, GiftBalanceView>(), GiftBalanceView {
    private var giftViewListener: GiftActionListener? = null
    private var giftInfo: GiftInfo? = null
    private var dialogListener: GiftDialogListener? = null
    /**
     * Built once by onCreateDialog and reused on later shows. Only closeDialog clears it, after
     * which a fresh dialog is built.
     */
    private var dialog: GiftSelectorDialog? = null
    /**
     * Set only by create. A fragment built any other way, such as one recreated by the system, has
     * none, and showDialog then does nothing.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * True after a view is created. onStart clears it, so a later onStart on the same view
     * dismisses the panel.
     */
    private var reloadOnStart = true

    companion object {
        @JvmStatic
        fun create(fragmentManager: FragmentManager): GiftSelectorFragment {
            val fragment = GiftSelectorFragment()
            fragment.fragmentManager = fragmentManager
            fragment.arguments = Bundle()
            return fragment
        }
    }


    fun setGiftViewListener(giftViewListener: GiftActionListener?) {
        this.giftViewListener = giftViewListener
    }

    fun setGiftInfo(giftInfo: GiftInfo?) {
        this.giftInfo = giftInfo
    }

    fun setDialogListener(dialogListener: GiftDialogListener?) {
        this.dialogListener = dialogListener
    }

    /**
     * 显示礼物弹窗
     */
    fun disposeAll() {
        showDialog()
    }

    /**
     * 如果已经加载了Fragment 直接dismiss 弹板
     */
    fun dismissIfAdded() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * 关闭对话框
     */
    fun closeDialog() {
        val giftSelectorView = getGiftSelectorView()
        giftSelectorView?.release()
        dialog = null
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun createPresenter(): GiftSelectorPresenter {
        return GiftSelectorPresenterImpl()
    }

    /**
     * The presenter returns at once while AppConfig.holder reports a load in progress, so a call
     * made during a running load is dropped.
     */
    fun refreshBalance() {
        presenter.loadBalance()
    }

    /**
     * 获取 GiftSelectorView
     */
    fun getGiftSelectorView(): GiftSelectorView? {
        return dialog?.giftSelectorView
    }

    /**
     * 判断是否显示Dialog
     */
    fun isDialogShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    /**
     * Synchronized on the fragment. A fragment that is not yet added is shown under its class's
     * simple name as the tag. An added fragment is not shown again; only an empty transaction is
     * committed.
     */
    @Synchronized
    private fun showDialog() {
        val supportFragmentManager = this.fragmentManager
        if (supportFragmentManager != null) {
            if (!isAdded) {
                showAllowingStateLoss(supportFragmentManager, GiftSelectorFragment::class.java.simpleName)
            } else {
                supportFragmentManager.beginTransaction().commitAllowingStateLoss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before onCreateDialog runs, because theme, which is passed to the
        // dialog there, returns this style.
        setStyle(STYLE_NORMAL, R.style.stgift_selector_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_gift_selector_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadOnStart = true
    }

    override fun onStart() {
        super.onStart()
        // The dialog's first show (in super.onStart) ran its onCreate, which made the dialog its own
        // dismiss listener: the fragment listens again (so a dismissed panel is removed) and hands
        // each dismissal on to the dialog in onDismiss.
        dialog?.setOnDismissListener(this)
        // Example: the first start after onViewCreated sees true and keeps the panel. Coming back
        // from the background starts the fragment again with false, so the panel is dismissed.
        if (!reloadOnStart) {
            dismissAllowingStateLoss()
        }
        reloadOnStart = false
    }

    /**
     * The fragment clears the dialog's dismiss listener before it dismisses the dialog, so the
     * dialog's own dismissal (which sends the combo's pending gifts) is run from here.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        dialog?.onDismiss(dialogInterface)
        super.onDismiss(dialogInterface)
    }

    override fun onDestroy() {
        // The view is reset and the listener told before the references are dropped.
        val giftSelectorView = getGiftSelectorView()
        giftSelectorView?.reset()
        dialogListener?.run {
            this.onDialogDestroyed()
        }
        dialogListener = null
        giftViewListener = null
        giftInfo = null
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView();
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (dialog == null) {
            val context = context!!
            dialog = GiftSelectorDialog(context, theme)
        }
        // The full-screen flag is added only when the device has no navigation bar and the gift
        // info asks for full screen. Without gift info, it is not added.
        val hasNavigationBar = ScreenUtils2.hasNavigationBar(context)
        val isFullScreen = giftInfo?.isFullScreen ?: false
        if (!hasNavigationBar && isFullScreen) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        dialog?.setCanceledOnTouchOutside(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }


        val lp = dialog?.window?.attributes
        if (lp != null)
            lp.windowAnimations = R.style.GiftDialogAnim
        if (lp != null)
            dialog?.window?.attributes = lp
        // Runs on each show. The sheet is expanded, and any drag snaps it back to expanded so a
        // drag cannot collapse it. Content then reloads.
        dialog?.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                val dialog = this@GiftSelectorFragment.dialog
                val bottomSheet = dialog?.delegate?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
                reloadContent()
            }
        })

        // Set again on every call, because the dialog's onDismiss clears both.
        dialog?.setGiftViewListener(giftViewListener)
        dialog?.setGiftInfo(giftInfo)
        return dialog!!
    }


    /**
     * 重新加载数据等
     */
    private fun reloadContent() {
        if (isAdded) {
            val selectorView = getGiftSelectorView()
            selectorView?.onShow()
            dialogListener?.run { refreshBalance() }
        }
        // Stored counts above their caps are clamped and then shown. For example, gold 1200 with a
        // maximum of 1000 becomes 1000.
        if (AppConfig.holder.gold() > AppConfig.holder.maxGold()) {
            AppConfig.holder.setGold(AppConfig.holder.maxGold())
            val selectorView = getGiftSelectorView()
            selectorView?.setGoldCount(AppConfig.holder.gold())
        }

        if (AppConfig.holder.silver() > AppConfig.holder.maxSilver()) {
            AppConfig.holder.setSilver(AppConfig.holder.maxSilver())
            val selectorView = getGiftSelectorView()
            selectorView?.setSilverCount(AppConfig.holder.silver().toLong())
        }

        presenter.loadBalance()
        // Without gift info, page 0 gives recording and workId is empty. Page 2 or 3 gives ktv.
        val workType = GiftBannerResponse.getWorkTypeByPage(giftInfo?.page() ?: 0)
        val workId = giftInfo?.workId ?: ""
        presenter.loadBanner(workType, workId)
    }

    override fun updateBalance(goldBalance: Long, silverBalance: Int) {
        // Silver arrives as Int and is widened to Long for the view. Nothing happens when no
        // dialog exists.
        val selectorView = getGiftSelectorView()
        selectorView?.run {
            setGoldCount(goldBalance)
            setSilverCount(silverBalance.toLong())
        }
    }

    override fun updateBanner(banner: GiftBannerResponse.PanelBanner?) {
        // A null banner leaves whatever the view already shows.
        banner?.let { b ->
            getGiftSelectorView()?.setBannerData(b)
        }
    }
}
