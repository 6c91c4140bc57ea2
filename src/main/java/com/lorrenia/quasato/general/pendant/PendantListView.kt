/*
 * A FrameLayout that holds one PendantImageView per fetched pendant, shows only the current child
 * and rotates visibility with a posted Runnable. The started flag ties the lifecycle together:
 * start and stop attach and detach the children, show swaps the children with matching detach,
 * release and attach calls, and destroy also cancels the fetch.
 */
package com.lorrenia.quasato.general.pendant

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lorrenia.live.model.PendantInfoModel
import com.lorrenia.live.module.pendant.PendantRepository

/**
 * The pendants of a page, shown one at a time and turned every [TURN_MS] while started.
 */
class PendantListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val repository = PendantRepository()
    private var started = false
    private var current = 0

    private val turn = object : Runnable {
        override fun run() {
            // With one child or none there is nothing to turn, but the Runnable still reposts
            // while started, so pendants loaded later still turn. For example, with 3 children and
            // current at 2, child 2 is hidden and child 0 is shown.
            if (childCount > 1) {
                getChildAt(current).visibility = View.GONE
                current = (current + 1) % childCount
                getChildAt(current).visibility = View.VISIBLE
            }
            if (started) postDelayed(this, TURN_MS)
        }
    }

    /**
     * Fetches the pendants of the page (category) and shows them.
     */
    fun loadPendants(category: String, roomId: Long, promotionId: Long, roomUid: String) {
        repository.fetchPendants(category, roomId, promotionId, roomUid) { pendants -> show(pendants) }
    }

    private fun show(pendants: List<PendantInfoModel>?) {
        for (i in 0 until childCount) (getChildAt(i) as? PendantView)?.let {
            // Children are attached only while the view is started, so only then are they detached
            // before release.
            if (started) it.onDetach()
            it.onRelease()
        }
        removeAllViews()
        // Resetting current to 0 matches the only child made visible below, the one at index 0.
        current = 0
        pendants?.forEachIndexed { index, pendant ->
            val view = PendantImageView(context)
            view.visibility = if (index == 0) View.VISIBLE else View.GONE
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            view.loadPendant(pendant)
            // A child added while started is attached at once; otherwise start attaches it later.
            if (started) (view as? PendantView)?.onAttach()
        }
        visibility = if (childCount > 0) View.VISIBLE else View.GONE
    }

    fun start() {
        if (started) return
        started = true
        for (i in 0 until childCount) (getChildAt(i) as? PendantView)?.onAttach()
        postDelayed(turn, TURN_MS)
    }

    fun stop() {
        if (started) for (i in 0 until childCount) (getChildAt(i) as? PendantView)?.onDetach()
        started = false
        // Removing the callback drops a queued turn, and started being false stops a running turn
        // from reposting.
        removeCallbacks(turn)
    }

    fun destroy() {
        stop()
        repository.cancel()
        for (i in 0 until childCount) (getChildAt(i) as? PendantView)?.onRelease()
        removeAllViews()
    }

    companion object {
        const val TURN_MS = 5000L
    }
}
