/*
 * Bottom-sheet dialog that holds the gift picker view. The fragment must set the listener and the
 * gift info before the first show, because onCreate reads them to choose the starting page and
 * attach the listener. onStart re-seats the root view on later starts. onDismiss sends pending
 * gifts and then drops both references.
 */
package com.lorrenia.live.module.gift

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.live.R
import com.lorrenia.live.module.gift.listener.GiftActionListener
import com.lorrenia.live.module.gift.listener.GiftInfo
import com.lorrenia.live.module.gift.view.GiftSelectorView

/**
 * 礼物选择的 Dialog
 *
 *
 */
internal class GiftSelectorDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme), DialogInterface.OnDismissListener {
    lateinit var rootView: View
    lateinit var giftSelectorView: GiftSelectorView
    private var giftViewListener: GiftActionListener? = null
    private var giftInfo: GiftInfo? = null

    /**
     * Cleared after the first onStart, so only later starts re-seat the root view.
     */
    private var firstStart = true

    fun setGiftViewListener(giftViewListener: GiftActionListener?) {
        this.giftViewListener = giftViewListener
    }

    fun setGiftInfo(giftInfo: GiftInfo?) {
        this.giftInfo = giftInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rootView = View.inflate(context, R.layout.dialog_gift_selector, null)
        setContentView(rootView)

        giftSelectorView = rootView.findViewById(R.id.gift_pick_view)
        giftSelectorView.initPage(giftInfo?.page() ?: 0)
        giftSelectorView.setIGiftViewListener(giftViewListener)
        giftViewListener?.onViewAttached(giftSelectorView)

        setOnDismissListener(this)
    }

    override fun onStart() {
        super.onStart()
        if (!firstStart) {
            // The view is removed first because a view that still has a parent cannot be added to
            // another container.
            val parent = rootView.parent as ViewGroup
            // 再次启动时把根视图从父布局移除，并重新设置为内容视图
            parent.removeView(rootView)
            setContentView(rootView)
        }
        firstStart = false
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        // Pending gifts are sent while the listener is still set. After this, both setters must be
        // called again before the dialog is reused.
        giftViewListener?.sendPendingGifts()
        giftViewListener = null
        giftInfo = null
    }

}
