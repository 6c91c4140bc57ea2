package com.lorrenia.quasato.lofter.composer.record

import android.view.ViewGroup
import com.lorrenia.quasato.lofter.composer.base.ComposerItemHolder
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import io.reactivex.Observable

/**
 * Wraps one RecordElementView. Methods that need the view do nothing, or return false or null,
 * while itemView is null.
 */
class CoverPresenter : ComposerItemHolder<ComposerDraft>() {
    private var draft: ComposerDraft? = null
    private var clickListener: CoverClickListener? = null

    override fun getComposerItem(): ComposerDraft? = draft

    override fun createView(parent: ViewGroup): ComposerItemView<ComposerDraft> {
        return createCoverView(parent)
    }

    fun createCoverView(parent: ViewGroup): RecordElementView {
        val context = parent.context
        val view = RecordElementView(context)
        // The view is attached to parent here, before the click listener is set and before it is
        // returned.
        parent.addView(view)
        view.setCoverClickListener(object : RecordElementView.CoverClickListener {
            override fun onClick() {
                // The listener is looked up at click time, so a setClickListener call made after
                // the view exists still takes effect.
                val listener = getClickListener()
                if (listener != null) {
                    listener.onClick()
                }
            }
        })
        return view
    }

    override fun bindItem(item: ComposerDraft?) {
        this.draft = item
    }

    fun setCoverUrl(coverUrl: String) {
        val view = itemView as RecordElementView?
        if (view != null) {
            view.setCoverUrl(coverUrl)
        }
    }

    fun reset() {
        val view = itemView as RecordElementView?
        if (view != null) {
            view.release()
        }
    }


    /**
     * Must match ComposerDraft.getItemType (6).
     */
    override fun getItemType(): Int = 6

    fun setClickListener(coverClickListener: CoverClickListener?) {
        clickListener = coverClickListener
    }

    fun getClickListener(): CoverClickListener? = clickListener

    fun isCoverReady(): Boolean {
        val view = itemView as RecordElementView?
        if (view != null) {
            return view.isCoverReady
        } else {
            return false
        }
    }

    /**
     * Returns null with no view, whereas RecordElementView.getCoverPath gives an error Observable
     * when it has no cover view.
     */
    fun getCoverPath(): Observable<String>? {
        val view = itemView as RecordElementView?
        if (view != null) {
            return view.getCoverPath()
        } else {
            return null
        }
    }

    interface CoverClickListener {
        fun onClick()
    }
}
