/*
 * Shows a bottom sheet dialog with a grid of share targets and routes a tapped target to a share
 * call. The constructor fills ShareBottomView, installs it as the dialog content and wires the
 * item click, cancel button and dismiss callbacks; show() then opens the sheet and logs it. A tap
 * goes to a recording share when the share params' extra holds a record id, and to a generic share
 * otherwise. After that the optional ShareItemListener is told about the tap and the sheet closes.
 * The itemClicked flag links the click handler, the hide log and the dismiss listener, so
 * onSheetDismissed can report whether a target was picked.
 */
package com.lorrenia.quasato.share.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.ShareParams2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ShareTracker
import com.lorrenia.quasato.share.model.ShareParams

class ShareDialog(
    isVipShare: Boolean,
    val context: Context,
    shareList: List<ShareItemModel>,
    shareParams: ShareParams,
    trackingParams: Map<String, Any>? = null
) {

    private val mShareParams by lazy {
        shareParams
    }

    /**
     * Uses the NoBackgroundDialog style and is first built inside init, where setContentView needs
     * it.
     */
    private val mShareDialog by lazy {
        BottomSheetDialog(context, R.style.NoBackgroundDialog)
    }

    private val mBottomShareView by lazy {
        ShareBottomView(context)
    }

    private var itemListener: ShareItemListener? = null

    /**
     * Only set when a target is tapped with an Activity context, and it is never reset, so any
     * later dismissal of the same instance still reports a share.
     */
    private var itemClicked = false

    init {
        mBottomShareView.showShareList(shareList)
        mShareDialog.setCanceledOnTouchOutside(true)
        mShareDialog.setContentView(mBottomShareView)
        // This must follow setContentView, because applyPeekHeight reads the layout params of the
        // view's parent, and that parent only exists once the dialog has placed the view.
        applyPeekHeight(mBottomShareView)
        mBottomShareView.mShareItemListener = object : ShareRecordGridLayout.ShareItemListener {
            override fun onShareItemClicked(model: ShareItemModel) {
                if (context is Activity) {
                    itemClicked = true
                    // Null when extra is null or lacks the record id key.
                    val recordId = mShareParams.extra?.run {
                        this.getString(ShareParams2.recordIdKey)
                    }
                    // TextUtils.isEmpty treats null and "" alike, so both take the generic path,
                    // and the else branch only ever sees a non-empty id.
                    if (TextUtils.isEmpty(recordId)) {
                        ShareHelper4.shareGeneric(isVipShare, context, model.typeId, mShareParams)
                        if (isVipShare) {
                            ShareTracker.logVipShareClick(model.getShareTag())
                        } else {
                            ShareTracker.logShareClick(model.getShareTag(), trackingParams)
                        }
                    } else {
                        ShareHelper4.shareRecording(context, recordId!!, model.typeId, mShareParams)
                        ShareTracker.logSharePageRecording(recordId, model.getShareTag())
                    }
                    // The listener hears about the tap only for an Activity context, but the sheet
                    // closes in either case.
                    itemListener?.onShareItemSelected(model)
                }
                dismissSheet()
            }
        }
        mBottomShareView.bottomCancel.setOnClickListener {
            dismissSheet()
        }
        // Runs for a tapped item, the cancel button and an outside touch alike. Only dismissSheet
        // logs the hide event, so an outside touch reaches here without that log.
        mShareDialog.setOnDismissListener {
            itemListener?.onSheetDismissed(isShared = itemClicked)
        }
    }

    /**
     * Sets the peek height of the [BottomSheetBehavior] to the measured height of [view]
     */
    fun applyPeekHeight(view: View) {
        (view.parent as View).layoutParams.apply {
            // The cast expects the parent's params to be CoordinatorLayout params, where the
            // bottom sheet behavior is attached.
            val behavior = (this as CoordinatorLayout.LayoutParams).behavior
            if (behavior != null && behavior is BottomSheetBehavior<*>) {
                // The measured height is unknown until layout. The listener waits for the first
                // global layout and then removes itself, so the peek height is set once: content
                // measuring 600px gives a peek of 600px.
                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        behavior.peekHeight = view.measuredHeight
                    }
                })
            }
        }
    }

    fun setItemListener(itemListener: ShareItemListener) {
        this.itemListener = itemListener
    }

    fun show() {
        mShareDialog.show()
        ShareTracker.logShowShareWindow()
    }

    fun dismissSheet() {
        mShareDialog.dismiss()
        // Passes whether a target was tapped before this dismissal.
        ShareTracker.logHideShareWindow(itemClicked)
    }

    fun setCancelableOnTouchOutside(isCanceledOnTouchOutside: Boolean) {
        mShareDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
    }

    fun setCompactMode(isCompact: Boolean) {
        // Forwards the flag unchanged to setLogoVisible.
        mBottomShareView.setLogoVisible(isCompact)
    }

    /**
     * onShareItemSelected fires after the share call for a tapped target. onSheetDismissed fires
     * on every dismissal that reaches the dialog's dismiss listener.
     */
    interface ShareItemListener {
        fun onShareItemSelected(model: ShareItemModel?)
        fun onSheetDismissed(isShared: Boolean)
    }
}
