/*
 * Shows a popup that lists entrance items below an anchor view while the host activity window
 * fades. Showing stores the post source, computes the offset, shows the popup and starts the fade.
 * Dismissing cancels the fade, restores full window alpha and then notifies the dismiss listener.
 * A click on an item is passed on to the listener, and the popup then closes.
 */
package com.lorrenia.quasato.lofter.post.view

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.category.ui.adapter.CreateEntranceAdapter
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate

class CreateEntrancePopup(
    context: Activity,
    private val dismissListener: DismissListener?,
    private var postSource: String?,
    val listener: EntranceItemDelegate.OnItemClickListener
) : PopupWindow(context), DialogInterface.OnShowListener {

    // 上下文
    private val mContext: Activity = context

    private val mAdatper: CreateEntranceAdapter by lazy { CreateEntranceAdapter(true) }

    private var mRecyclerView: RecyclerView? = null

    private var mWindow: Window? = null

    private var mBackAnim: ValueAnimator? = null

    /**
     * Order matters: contentView must exist before the RecyclerView lookup, and that lookup must
     * happen before setupRecyclerView, whose null-safe calls would otherwise do nothing.
     */
    init {
        contentView = createView(context)
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        mRecyclerView = contentView.findViewById(R.id.rv_content_dialog_create_entrance)

        mWindow = mContext.window
        // Alpha is restored before the outside listener runs, so the listener sees the window
        // undimmed.
        setOnDismissListener {
            endBackAnimation()
            dismissListener?.onDismissed()
        }
        setupRecyclerView()
    }

    private fun createView(context: Activity): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_trend_post, null)
        return view
    }

    fun showAtAnchor(anchor: View, postSource: String?) {
        this.postSource = postSource
        val location = calculateOffset(anchor)
        animationStyle = R.style.Animation_Pop_ContentLang
        var gravity = Gravity.TOP
        gravity = gravity or if (ResourceUtils.isRtl()) Gravity.END else Gravity.START
        showAtLocation(anchor, gravity, location[0], location[1])
        startBackAnimation()
    }

    private fun startBackAnimation() {
        // Window alpha is 1.6 minus the animated value, so it falls linearly from 1.0 to 0.6 over
        // 200 ms; at a value of 0.8 the alpha is 0.8.
        val backAnim: ValueAnimator = ValueAnimator.ofFloat(0.6f, 1f).apply {
            duration = 200L
        }

        backAnim.addUpdateListener {
            val value = it.animatedValue as Float
            setWindowAlpha(1.6f - value)
        }

        backAnim.interpolator = LinearInterpolator()
        backAnim.start()
        mBackAnim = backAnim
    }

    /**
     * The animation is cancelled first so that no later update frame can overwrite the restored
     * alpha of 1.
     */
    private fun endBackAnimation() {
        mBackAnim?.cancel()
        setWindowAlpha(1f)
    }

    private fun setWindowAlpha(alpha: Float) {
        // Attributes are read from the activity window and applied through mWindow, which holds
        // that same window from init.
        val params = mContext.window.attributes
        params.alpha = alpha
        mWindow?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        mWindow?.attributes = params
    }

    /**
     * With a 1080 px screen, a 600 px content width and 12 dp = 36 px, x = 444. With START
     * gravity, or END in RTL, this keeps the popup 12 dp from the end edge. y is the anchor's top
     * plus 36 dp.
     */
    private fun calculateOffset(view: View): IntArray {
        val location = intArrayOf(0, 0)
        val contentLocation = IntArray(2)
        view.getLocationOnScreen(contentLocation)
        val screenWidth = ScreenUtils.getScreenWidth()
        // Zero specs are UNSPECIFIED, so the width is measured before the popup is shown.
        contentView.measure(0, 0)
        val horizontalOffset = screenWidth - contentView.measuredWidth - DensityUtils.dp2px(12.0f)
        location[0] = horizontalOffset
        location[1] = contentLocation[1] + DensityUtils.dp2px(36.0f)
        return location
    }

    fun setModelList(modelList: MutableList<EntranceItemDelegate.Model>) {
        mAdatper.setItems(modelList)
    }

    private fun setupRecyclerView() {
        mRecyclerView?.layoutManager = LinearLayoutManager(mContext)
        mAdatper.setListener(object : EntranceItemDelegate.OnItemClickListener {

            // dismiss() here also fires the dismiss listener after the item callback.
            override fun onItemClick(item: EntranceItemDelegate.Model) {
                listener.onItemClick(item)
                dismiss()
            }

        })
        mRecyclerView?.adapter = mAdatper
    }

    override fun onShow(dialog: DialogInterface?) {

    }

    interface DismissListener {
        fun onDismissed()
    }

    companion object
}
