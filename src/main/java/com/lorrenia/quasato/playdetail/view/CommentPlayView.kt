package com.lorrenia.quasato.playdetail.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.playdetail.adapter.CommentAdapter

/**
 * The comments that run over the play page's stage: one comment after another joins the rows at
 * the bottom (the oldest row leaves), going round the comments again when all have shown. A
 * comment posted here shows next.
 */
class CommentPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {

    private val adapter = CommentAdapter()
    private val comments = ArrayList<CommentItemBean>()
    private val rows = ArrayList<PlayCommentModel>()
    private val ticker = Handler(Looper.getMainLooper())
    private var next = 0
    private var shown = true

    private val tick = object : Runnable {
        override fun run() {
            showNext()
            ticker.postDelayed(this, STEP_MS)
        }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    /** The comments to run (they start from the first). */
    fun setCommontData(list: List<CommentItemBean>?) {
        comments.clear()
        list?.let { comments.addAll(it) }
        next = 0
        rows.clear()
        adapter.b(rows)
        restart()
    }

    /** A comment posted now: it shows next. */
    fun addComment(bean: CommentItemBean) {
        comments.add(next.coerceAtMost(comments.size), bean)
        restart()
    }

    fun show() {
        shown = true
        visibility = View.VISIBLE
        restart()
    }

    fun hide() {
        shown = false
        visibility = View.GONE
        ticker.removeCallbacks(tick)
    }

    /** Stops and empties the rows; with [dropComments] the comments to run are dropped too. */
    fun clear(dropComments: Boolean) {
        ticker.removeCallbacks(tick)
        rows.clear()
        adapter.b(rows)
        if (dropComments) {
            comments.clear()
            next = 0
        }
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private fun restart() {
        ticker.removeCallbacks(tick)
        if (shown && comments.isNotEmpty()) {
            ticker.post(tick)
        }
    }

    private fun showNext() {
        if (comments.isEmpty()) return
        if (next >= comments.size) next = 0
        rows.add(PlayCommentModel(comments[next++], true))
        while (rows.size > MAX_ROWS) rows.removeAt(0)
        adapter.b(ArrayList(rows))
        scrollToPosition(rows.size - 1)
    }

    companion object {
        private const val MAX_ROWS = 3
        private const val STEP_MS = 2000L
    }
}
