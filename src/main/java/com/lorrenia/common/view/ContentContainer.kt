/*
 * Wraps the views inflated into it and covers them with one of three state views built in code:
 * loading, empty or warning. The state views are added in init, before any inflated children, so
 * onFinishInflate can sort the children into content and states and raise the states above the
 * content. Every show call goes through show, which makes at most one state visible, hides the
 * content without dropping its layout and cancels any pending delayed showContent. The setters
 * only change the texts, images, buttons and backgrounds of the states.
 */
package com.lorrenia.common.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.R

/**
 * Holds a screen's content (its children from the layout) and shows in its place one of three
 * states: loading, empty (a message, an image and an optional button) or warning (a message, a
 * hint and a retry button).
 */
class ContentContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Children from the layout, collected once in onFinishInflate; a view added later with addView
     * is not in this list, so show never hides or reveals it.
     */
    private val contentViews = mutableListOf<View>()

    private val loadingView = STLoadingView(context)

    private val emptyImage = ImageView(context)
    private val emptyMessage = TextView(context)
    private val emptyButton = QuasaToButton(context)
    private val emptyView = column(emptyImage, emptyMessage, emptyButton)

    private val warningMessage = TextView(context)
    private val warningConnectMessage = TextView(context)
    private val warningButton = QuasaToButton(context)
    private val warningView = column(warningMessage, warningConnectMessage, warningButton)

    /** Whether the empty state may show; when not, [showEmpty] shows the content. */
    private var emptyEnabled = true

    /**
     * Main-thread handler for the delayed showContent; show removes its pending task, so any state
     * shown in the meantime wins over the earlier delayed request.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val showContentTask = Runnable { show(null) }

    init {
        emptyMessage.text = context.getString(R.string.common_empty_message)
        emptyButton.visibility = View.GONE
        warningMessage.text = context.getString(R.string.network_error)
        warningConnectMessage.visibility = View.GONE
        warningButton.text = context.getString(R.string.common_reload)
        for (state in listOf(loadingView, emptyView, warningView)) {
            state.visibility = View.GONE
            // Each state fills the whole container and starts GONE, so the content shows until a
            // show call.
            addView(state, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            // Identity checks skip the three state views added in init, leaving only the inflated
            // children.
            if (child !== loadingView && child !== emptyView && child !== warningView) contentViews.add(child)
        }
        // The state views stay on top of the content.
        listOf(loadingView, emptyView, warningView).forEach { it.bringToFront() }
    }

    fun showContent() = show(null)

    /** Shows the content after delayMillis, unless another state is shown before. */
    fun showContent(delayMillis: Long) {
        // Removing the pending task first restarts the delay on repeated calls: showContent(500)
        // at 0 ms and again at 300 ms shows the content at 800 ms.
        handler.removeCallbacks(showContentTask)
        handler.postDelayed(showContentTask, delayMillis)
    }

    fun showLoading() = show(loadingView)

    fun hideLoading() {
        // Only the loading view is hidden; the content views keep the visibility that show last
        // gave them.
        loadingView.visibility = View.GONE
        loadingView.stopLoading()
    }

    @JvmOverloads
    fun showEmpty(msg: String? = null) {
        msg?.let { emptyMessage.text = it }
        // The message is set even when the empty state is disabled, and in that case the content
        // shows instead.
        show(if (emptyEnabled) emptyView else null)
    }

    fun setEmptyEnabled(enabled: Boolean) {
        emptyEnabled = enabled
    }

    fun hideEmpty() {
        emptyView.visibility = View.GONE
    }

    /** Whether the empty state shows now. */
    fun isEmptyShowing() = emptyView.visibility == View.VISIBLE

    @JvmOverloads
    fun showWarning(msg: String? = null) {
        msg?.let { warningMessage.text = it }
        show(warningView)
    }

    fun hideWarning() {
        warningView.visibility = View.GONE
    }

    @JvmOverloads
    fun showError(msg: String? = null) = showWarning(msg)

    fun showNetworkError(msg: String?) = showWarning(msg)

    fun showNoConnection(msg: String?) = showWarning(msg)

    fun showApiError(msg: String?) = showWarning(msg)

    fun setEmptyViewMsg(msg: String?) {
        emptyMessage.text = msg
    }

    /**
     * An empty text hides the empty state's button.
     */
    fun setEmptyButton(text: String?, listener: OnClickListener?) {
        emptyButton.text = text
        // Null counts as empty here too; the listener is set either way.
        emptyButton.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        emptyButton.setOnClickListener(listener)
    }

    fun setDrawable(resId: Int) {
        emptyImage.setImageResource(resId)
    }

    fun setWarningMessage(msg: String?) {
        warningMessage.text = msg
    }

    fun setWarmingTip(msg: String?) = setWarningMessage(msg)

    fun setWarningConnectMessage(msg: String?) {
        warningConnectMessage.text = msg
        // The hint line takes space only when it has text.
        warningConnectMessage.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setWarningButtonText(text: String?) {
        warningButton.text = text
    }

    fun hideWarningButton() {
        warningButton.visibility = View.GONE
    }

    fun setWarningClickListener(listener: OnClickListener?) {
        warningButton.setOnClickListener(listener)
    }

    fun setWarmingBackground(color: Int) {
        warningView.setBackgroundColor(color)
    }

    fun setEmptyBackground(color: Int) = emptyView.setBackgroundColor(color)

    /**
     * Shows one state view (none: the content) and hides the others.
     */
    private fun show(state: View?) {
        handler.removeCallbacks(showContentTask)
        // INVISIBLE rather than GONE keeps the content laid out while a state covers it.
        contentViews.forEach { it.visibility = if (state == null) View.VISIBLE else View.INVISIBLE }
        for (view in listOf(loadingView, emptyView, warningView)) {
            view.visibility = if (view === state) View.VISIBLE else View.GONE
        }
        // Loading runs only when the loading state is chosen and is stopped for every other
        // choice, content included.
        if (state === loadingView) loadingView.startLoading() else loadingView.stopLoading()
    }

    /**
     * Stacks the views centred in a vertical column on an opaque white background.
     */
    private fun column(vararg views: View): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            views.forEach { addView(it, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
        }
    }
}
