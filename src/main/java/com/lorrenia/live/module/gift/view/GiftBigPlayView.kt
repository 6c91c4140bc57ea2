package com.lorrenia.live.module.gift.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.module.gift.manager.GiftAnimResourceManager
import com.lorrenia.live.widget.video.MovieAnimView
import java.io.File
import java.util.LinkedList

/**
 * Plays full-screen gift animations one after another over the page. A gift whose animation is
 * not downloaded yet is skipped (and its download asked for).
 */
class GiftBigPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val queue = LinkedList<GiftPlayModel>()
    private val animView = MovieAnimView(context)
    private var current: GiftPlayModel? = null
    private var paused = false

    /** Asked as a full-screen gift ends whether the page shows something of its own first. */
    interface Callback {
        /** True when the page took over: the queue then waits until [resume]. */
        fun consumePendingTask(): Boolean
    }

    var callback: Callback? = null

    init {
        addView(animView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        visibility = View.GONE
    }

    fun enqueue(model: GiftPlayModel) {
        queue.add(model)
        if (current == null && !paused) {
            playNext()
        }
    }

    /** Plays model at once: what plays now is stopped and model goes first. */
    fun playNow(model: GiftPlayModel) {
        queue.addFirst(model)
        if (current != null) {
            current = null
            animView.release()
        }
        if (!paused) {
            playNext()
        }
    }

    fun isPlaying(): Boolean = current != null

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        if (current == null) {
            playNext()
        }
    }

    fun clear() {
        queue.clear()
        current = null
        animView.release()
        visibility = View.GONE
    }

    private fun playNext() {
        while (!paused) {
            val next = queue.poll() ?: break
            val gift = next.gift ?: continue
            val path = gift.localFilePath
            if (path == null || !File(path).isFile) {
                GiftAnimResourceManager.getInstance().addGift(gift)
                continue
            }
            current = next
            visibility = View.VISIBLE
            animView.play(path, object : MovieAnimView.PlayCallback {
                override fun onReady() {
                }

                override fun onError(throwable: Throwable) {
                }

                override fun onComplete() {
                }

                override fun onFinish() {
                    if (current === next) {
                        current = null
                        if (callback?.consumePendingTask() == true) pause() else playNext()
                    }
                }
            }, null, null, next.fromUser?.stageName)
            return
        }
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        clear()
        super.onDetachedFromWindow()
    }
}
